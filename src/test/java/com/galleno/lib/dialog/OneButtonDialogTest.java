/*
 * Shows a OneButtonDialog subclass that labels its first button, counts confirms and hides cancel,
 * then checks that the confirm button closes the dialog and calls onConfirm once, while a click on
 * the mask only closes it.
 */
package com.galleno.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;

import com.galleno.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneButtonDialogTest {

    /**
     * Counts onConfirm calls across both dialogs shown, so the second assert of 1 proves the mask
     * click added none.
     */
    private int confirmed;

    private OneButtonDialog show() {
        OneButtonDialog dialog = new OneButtonDialog(RuntimeEnvironment.getApplication()) {
            @Override
            protected void bindButtons(Button firstButton, Button cancelButton) {
                firstButton.setText("OK");
            }

            @Override
            protected void onConfirm() {
                confirmed++;
            }

            // Returning false is what leaves btn_cancel GONE in the first check.
            @Override
            protected boolean isCancelVisible() {
                return false;
            }
        };
        dialog.show();
        return dialog;
    }

    @Test
    public void confirmClosesAndCallsBackButMaskOnlyCloses() {
        OneButtonDialog dialog = show();
        Button confirm = (Button) dialog.findViewById(R.id.btn_one);
        assertEquals("OK", confirm.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        confirm.performClick();
        assertEquals(1, confirmed);
        assertFalse(dialog.isShowing());

        // A new dialog is needed because the first one is no longer showing.
        dialog = show();
        dialog.findViewById(R.id.mask).performClick();
        assertEquals(1, confirmed);
        assertFalse(dialog.isShowing());
    }
}
