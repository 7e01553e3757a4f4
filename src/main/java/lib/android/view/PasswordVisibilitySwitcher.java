package lib.android.view;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * Shows or hides the text of a password input. The input's own state tells which way to switch,
 * so it starts from whatever the layout gives.
 */
public class PasswordVisibilitySwitcher {

    private final EditText input;

    public PasswordVisibilitySwitcher(EditText input) {
        this.input = input;
    }

    /**
     * Shows hidden text or hides shown text, keeping the cursor where it was; returns true when the
     * password is now shown.
     */
    public boolean switchVisibility() {
        boolean show = input.getTransformationMethod() instanceof PasswordTransformationMethod;
        int cursor = input.getSelectionEnd();
        input.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (cursor >= 0) {
            input.setSelection(cursor);
        }
        return show;
    }
}
