/*
 * Shows a comment input box over a mask. Tapping the mask hides the keyboard and closes the
 * dialog. The submit button only notifies the listener: it neither reads the text nor dismisses,
 * so both are left to the caller, which reaches the field through getInput().
 */
package cn.galleno.football.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.galleno.football.R;

import lib.android.util.ViewUtil;

public class CommentDialog extends Dialog implements View.OnClickListener {

    private EditText etInput;
    private Context context;
    private OnSubmitListener listener;

    public CommentDialog(Context context) {
        super(context, R.style.InputDialogStyle);
        this.context = context;
        setContentView(R.layout.dialog_create_comment);

        findViewById(R.id.mask).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        etInput = (EditText) findViewById(R.id.et_input);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mask:
                // The keyboard is hidden twice: once through the input field before dismissing and
                // once through the tapped view after it.
                ViewUtil.hideKeyboard(etInput);
                dismiss();
                ViewUtil.hideKeyboard(v);
                break;
            case R.id.btn_submit:
                // With no listener set, tapping submit does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onSubmit();
                }
                break;

        }

    }

    public EditText getInput() {
        return etInput;
    }

    public void setListener(OnSubmitListener listener) {
        this.listener = listener;

    }

    /**
     * Callback for the submit button. It takes no arguments, so the entered text has to be read
     * through getInput().
     */
    public interface OnSubmitListener {
        public void onSubmit();

    }


}
