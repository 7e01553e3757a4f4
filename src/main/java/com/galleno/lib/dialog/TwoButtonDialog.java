package com.galleno.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galleno.lib.R;

/**
 * Dialog with two buttons.
 */
public abstract class TwoButtonDialog extends Dialog implements View.OnClickListener {

    /** First button. */
    private final Button firstButton;

    /** Second button. */
    private final Button secondButton;

    /** Constructor. */
    public TwoButtonDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.dialog_two_button);

        this.firstButton = (Button) findViewById(R.id.btn_one);
        this.firstButton.setOnClickListener(this);
        this.secondButton = (Button) findViewById(R.id.btn_two);
        this.secondButton.setOnClickListener(this);

        Button cancel = (Button) findViewById(R.id.btn_cancel);
        // The abstract bindButtons and isCancelVisible run inside this constructor, before
        // subclass fields are initialised.
        bindButtons(this.firstButton, this.secondButton, cancel);
        // Set after bindButtons, so isCancelVisible decides the cancel button's visibility.
        cancel.setVisibility(this.isCancelVisible() ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(this);
        // Mask clicks go through onClick and only close the dialog.
        findViewById(R.id.mask).setOnClickListener(this);
    }

    /**
     * Lets the subclass set up the two buttons and the cancel button.
     */
    protected abstract void bindButtons(Button firstButton, Button secondButton, Button cancelButton);

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first. Cancel and mask clicks match neither id, so they
        // only close it.
        this.dismiss();
        // Click callback button pop-ups.
        int id = v.getId();
        if (id == R.id.btn_one) {
            onFirst();
        } else if (id == R.id.btn_two) {
            onSecond();
        }
    }

    /** Click the first button callback. */
    protected abstract void onFirst();

    /** Click the second button callback. */
    protected abstract void onSecond();

    /** Is there a "cancel" icon button at the top right corner. */
    protected abstract boolean isCancelVisible();
}
