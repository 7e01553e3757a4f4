/*
 * Covers two form helpers on plain EditTexts. PasswordVisibilitySwitcher toggles a field between
 * shown and hidden text and returns the new state. SubmitButtonStateAgent reports through
 * changeButtonState whether every watched input holds text.
 */
package lib.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormInputsTest {

    @Test
    public void passwordSwitchesBetweenShownAndHidden() {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setText("secret");
        PasswordVisibilitySwitcher switcher = new PasswordVisibilitySwitcher(input);

        // The field starts hidden, so the first switch shows the text and returns true; the second
        // hides it again and returns false.
        assertTrue(switcher.switchVisibility());
        assertFalse(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(switcher.switchVisibility());
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void buttonIsValidOnlyWhileEveryInputHasText() {
        EditText name = new EditText(RuntimeEnvironment.getApplication());
        EditText password = new EditText(RuntimeEnvironment.getApplication());
        final List<Boolean> states = new ArrayList<Boolean>();
        SubmitButtonStateAgent agent = new SubmitButtonStateAgent(name, password) {
            @Override
            protected void changeButtonState(boolean isValid) {
                states.add(isValid);
            }
        };
        // The constructor reports nothing itself; the first report comes from work posted to the
        // main looper, which the idle below runs.
        assertTrue(states.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        name.setText("tom");
        password.setText("pw");
        assertTrue(agent.isEnable());
        name.setText("");
        assertFalse(agent.isEnable());
        // The reports are false from that first posted check, false with only the name filled,
        // true once both are filled, and false after the name is cleared.
        assertEquals("[false, false, true, false]", states.toString());
    }
}
