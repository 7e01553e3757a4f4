package lib.android.model;

import android.widget.EditText;

import lib.common.model.StringMatcher;

/**
 * Checks the text of input fields against their matchers, as a chain:
 * check(a, matcherA).check(b, matcherB).isPass(). The chain stops at the first field that fails,
 * so the user is told of one violation at a time. The shared instance starts a new chain with
 * each check.
 */
public class EditTextChecker {

    private static final EditTextChecker FAILED = new EditTextChecker(false);

    private final boolean pass;

    public EditTextChecker() {
        this(true);
    }

    private EditTextChecker(boolean pass) {
        this.pass = pass;
    }

    /**
     * Matches the field's text unless an earlier check of the chain failed; a violation calls the
     * listener of the rule it broke.
     */
    public EditTextChecker check(EditText input, StringMatcher matcher) {
        if (pass && matcher.match(input.getText().toString())) {
            return this;
        }
        return FAILED;
    }

    /**
     * Whether every field checked in the chain passed.
     */
    public boolean isPass() {
        return pass;
    }
}
