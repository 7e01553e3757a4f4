/*
 * Checks that a chain of check calls on the shared EditTextChecker fails at the first field that
 * does not match and runs only that matcher's callback. It also checks that a failed chain does
 * not leave the singleton failed for the next chain.
 */
package lib.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import lib.common.model.Singletons;
import lib.common.model.StringMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextCheckerTest {

    private static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void failedFieldFailsTheChainAndEndsIt() {
        StringBuilder told = new StringBuilder();
        StringMatcher account = new StringMatcher().mobile(() -> told.append("account "));
        StringMatcher password = new StringMatcher().length(6, 16, () -> told.append("password "));
        EditTextChecker checker = Singletons.get(EditTextChecker.class);

        // "123" fails the mobile rule, so only "account " is written and the password check in
        // this chain is skipped; otherwise a second "password " would appear.
        assertFalse(checker.check(field("123"), account).check(field("1"), password).isPass());
        // Here the account passes and the one-character password falls outside 6 to 16, which adds
        // "password ".
        assertFalse(checker.check(field("13812345678"), account).check(field("1"), password).isPass());
        assertEquals("account password ", told.toString());
        // the shared checker is not left failed by earlier chains
        assertTrue(checker.check(field("13812345678"), account).check(field("abc123"), password).isPass());
    }
}
