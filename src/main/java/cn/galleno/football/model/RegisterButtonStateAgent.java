/*
 * Applies the valid or invalid result that SubmitButtonStateAgent works out from the given edit
 * texts to one button: valid enables it with the normal background and black text, invalid
 * disables it with the disabled background and grey text.
 */
package cn.galleno.football.model;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import cn.galleno.football.R;

import lib.android.view.SubmitButtonStateAgent;

public class RegisterButtonStateAgent extends SubmitButtonStateAgent {

    /**
     * The view restyled on each change of validity; any TextView is accepted, not only a Button.
     */
    private TextView button;

    public RegisterButtonStateAgent(TextView button, EditText... editTexts) {
        super(editTexts);
        this.button = button;
    }

    @Override
    protected void changeButtonState(boolean isValid) {
        if (isValid) {
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.btn_register);
            button.setTextColor(Color.parseColor("#000000"));

        } else {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.btn_register_disable);
            button.setTextColor(Color.parseColor("#4c4c4c"));

        }
    }
}
