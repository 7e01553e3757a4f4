/*
 * Registration screen that collects a username, an SMS check code and a password, and hands them
 * to the shared LoginNavigator for submission. The navigator also drives the get-code view and its
 * countdown: it is bound in onCreate and the countdown is stopped in onDestroy. A
 * RegisterButtonStateAgent watches the three inputs and the register button, and its isEnable()
 * gates submission. A PasswordVisibilitySwitcher toggles whether the password field is shown.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.LoginNavigator;
import cn.galleno.football.model.RegisterButtonStateAgent;
import cn.galleno.lib.ui.loading.LoadingViewSwitcher;

import lib.android.view.PasswordVisibilitySwitcher;
import lib.common.entity.InfoHandler;
import lib.common.model.Singletons;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText checkCodeInput;
    private Button registerButton;
    private TextView showPasswordText;
    private PasswordVisibilitySwitcher passwordSwitcher;
    private ImageView registerImageView;
    /**
     * Built over the button and all three inputs; onClick asks this agent, not the button, whether
     * the form may be submitted.
     */
    private RegisterButtonStateAgent registerForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        usernameInput = (EditText) findViewById(R.id.et_username);
        checkCodeInput = (EditText) findViewById(R.id.et_check);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        showPasswordText = (TextView) findViewById(R.id.tv_pwd_show);
        showPasswordText.setOnClickListener(this);

        registerImageView = (ImageView) findViewById(R.id.iv_register);
        registerButton = (Button) findViewById(R.id.bt_register);
        registerButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The navigator drives the get-code text view using the username field; the trailing 1 is
        // passed through unchanged.
        Singletons.get(LoginNavigator.class).bindSmsCodeView(this, (TextView) findViewById(R.id.tv_get_check), usernameInput, 1);

        registerForm = new RegisterButtonStateAgent(registerButton, usernameInput, checkCodeInput, passwordInput);
        passwordSwitcher = new PasswordVisibilitySwitcher(passwordInput);
    }

    @Override
    protected void onDestroy() {
        // The navigator comes from Singletons, so its countdown is stopped here rather than left
        // running after the screen closes.
        Singletons.get(LoginNavigator.class).stopCountDown();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_register:
                // Clicks are ignored while the agent reports the form as not ready; the keyboard
                // is hidden before the request starts.
                if (registerForm.isEnable()) {
                    hideKeyboard(view);
                    // The LoadingViewSwitcher pairs the button with the image view for the
                    // request's loading state and reports messages through the session's
                    // InfoHandler.
                    Singletons.get(LoginNavigator.class).register(this, usernameInput, passwordInput, checkCodeInput, new LoadingViewSwitcher(registerButton, registerImageView) {
                        @Override
                        protected InfoHandler getInfoHandler() {
                            return AppSession.getInstance().getInfoHandler();
                        }
                    });
                }
                break;
            case R.id.tv_pwd_show:
                // switchVisibility() returns true when the password is now visible, so the label
                // then offers to hide it; otherwise it offers to show it.
                if (passwordSwitcher.switchVisibility())showPasswordText.setText("隐藏");
                else showPasswordText.setText("显示");
                break;
        }
    }
}
