/*
 * Resets a password using a phone number, an SMS code and a new password. RegisterButtonStateAgent
 * watches the three inputs to decide whether submit counts as enabled, LoginNavigator sends the
 * code and performs the change, and PasswordVisibilitySwitcher toggles whether the new password is
 * shown.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.model.LoginNavigator;
import cn.galleno.football.model.RegisterButtonStateAgent;

import lib.android.view.PasswordVisibilitySwitcher;
import lib.common.model.Singletons;

/**
 * 忘记密码页面
 * 
 */
public class ForgetPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText phoneInput, captchaInput, passwordInput;
    private TextView displayToggle, submitButton;
    private PasswordVisibilitySwitcher passwordSwitcher;
    private RegisterButtonStateAgent submitValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        phoneInput = (EditText) findViewById(R.id.et_phone);
        captchaInput = (EditText) findViewById(R.id.et_captcha);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // The agent judges the submit button against all three inputs; onClick checks isEnable
        // before submitting.
        submitValidator = new RegisterButtonStateAgent(submitButton,
                phoneInput, captchaInput, passwordInput);
        displayToggle = (TextView) findViewById(R.id.tv_display);
        displayToggle.setOnClickListener(this);
        passwordSwitcher = new PasswordVisibilitySwitcher(passwordInput);
        // Paired with stopCountDown in onDestroy; keep the two together.
        Singletons.get(LoginNavigator.class).bindSmsCodeView(this,
                (TextView) findViewById(R.id.tv_get_captcha), phoneInput, 2);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, ending the code countdown bound to this activity's views in
        // onCreate.
        Singletons.get(LoginNavigator.class).stopCountDown();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            // Taps while the form is not enabled do nothing, so an incomplete form never reaches
            // changePassword.
            if (submitValidator.isEnable()) {
                Singletons.get(LoginNavigator.class).changePassword(this,
                        phoneInput, passwordInput, captchaInput, null);
            }
            break;

        case R.id.tv_display:
            // switchVisibility returns the new state; the label then names the next action, "隐藏"
            // (hide) while the password is shown and "显示" (show) while it is hidden.
            boolean isVisible = passwordSwitcher.switchVisibility();
            if (isVisible) {
                displayToggle.setText("隐藏");
            } else {
                displayToggle.setText("显示");
            }
            break;

        default:
            break;
        }
    }
}
