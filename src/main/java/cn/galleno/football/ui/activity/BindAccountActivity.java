/*
 * Binds a phone number to the account: the user enters phone, SMS code and password, and the bind
 * button passes them to the LoginNavigator singleton's register call together with a loading view.
 * RegisterButtonStateAgent watches the button and the three fields, and a click does nothing while
 * it reports the button as not enabled. The show/hide label flips the password field through
 * PasswordVisibilitySwitcher and relabels itself from the switcher's result.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.model.LoginNavigator;
import cn.galleno.football.model.RegisterButtonStateAgent;
import cn.galleno.football.ui.dialog.LoadingView;

import lib.android.view.PasswordVisibilitySwitcher;
import lib.common.model.Singletons;

public class BindAccountActivity extends BaseActivity implements View.OnClickListener{

	private EditText phoneInput, captchaInput, passwordInput;
	private TextView bindButton, displayToggle;
	private PasswordVisibilitySwitcher passwordSwitcher;
	private RegisterButtonStateAgent buttonStateAgent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		initViews();
	}

	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.et_phone);
		captchaInput = (EditText) findViewById(R.id.et_captcha);
		passwordInput = (EditText) findViewById(R.id.et_pwd);
		bindButton = (TextView) findViewById(R.id.btn_bind);
		bindButton.setOnClickListener(this);
		// onClick checks this agent's isEnable rather than the view's own enabled state, so the
		// agent alone decides whether a bind is sent.
		buttonStateAgent = new RegisterButtonStateAgent(bindButton, phoneInput, captchaInput, passwordInput);
		displayToggle = (TextView) findViewById(R.id.tv_display);
		displayToggle.setOnClickListener(this);
		passwordSwitcher = new PasswordVisibilitySwitcher(passwordInput);

		// LoginNavigator attaches its SMS-code handling to the get-captcha view and the phone
		// field; the final argument 1 is passed as given.
		Singletons.get(LoginNavigator.class).bindSmsCodeView(this, (TextView) findViewById(R.id.tv_get_captcha), phoneInput,
				1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_bind:
				if (buttonStateAgent.isEnable()) {
					// The loading view is shown first and handed to register.
					Singletons.get(LoginNavigator.class).register(this, phoneInput, passwordInput, captchaInput,
							new LoadingView(this).setMessage("正在绑定手机"));
				}
				break;
			case R.id.tv_display:
				// The label follows the returned flag: true sets 隐藏 (hide), false sets 显示 (show).
				if (passwordSwitcher.switchVisibility())
					displayToggle.setText("隐藏");
				else
					displayToggle.setText("显示");
				break;
		}
	}
}
