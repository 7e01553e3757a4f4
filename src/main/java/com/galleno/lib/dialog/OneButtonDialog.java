package com.galleno.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galleno.lib.R;

/**
 * Dialog with one confirm button.
 */
public abstract class OneButtonDialog extends Dialog implements View.OnClickListener {

    /** Confirm button, click to disappear, click callback onConfirm. */
    private final Button confirmButton;

    /** Constructor. */
    public OneButtonDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.dialog_one_button);

        this.confirmButton = (Button) findViewById(R.id.btn_one);
        this.confirmButton.setOnClickListener(this);

        // This variable holds the cancel button. bindButtons and isCancelVisible run inside this
        // constructor, before subclass fields are set.
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        bindButtons(this.confirmButton, cancelButton);
        // Visibility is set after bindButtons, so isCancelVisible overrides any visibility
        // bindButtons sets.
        cancelButton.setVisibility(this.isCancelVisible() ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(this);
        // Clicks on the mask share onClick, so they close the dialog without confirming.
        findViewById(R.id.mask).setOnClickListener(this);
    }

    /**
     * Lets the subclass set up the confirm and cancel buttons.
     *
     * @param firstButton Pop-up to confirm the button.
     * @param cancelButton Pop-up window to cancel the button.
     */
    protected abstract void bindButtons(Button firstButton, Button cancelButton);

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first. Only the confirm button also calls onConfirm;
        // cancel and mask only close it.
        this.dismiss();
        // Pop-up button click callback.
        if (v.getId() == R.id.btn_one) {
            onConfirm();
        }
    }

    /** Click the confirm callback. */
    protected abstract void onConfirm();

    /** Is there a "cancel" icon button at the top right corner. */
    protected abstract boolean isCancelVisible();
}
