/*
 * Logs in with a username and password or through one of three third-party accounts, all delegated
 * to LoginNavigator. The activity registers on the event bus in onCreate and unregisters in
 * onDestroy, and an ActivityEvent arriving at onActivity closes it. RegisterButtonStateAgent
 * decides whether the login button counts as enabled, and onStart refills the account field each
 * time the screen starts.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.galleno.football.R;
import cn.galleno.football.event.ActivityListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.LoginNavigator;
import cn.galleno.football.model.RegisterButtonStateAgent;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.lib.ui.loading.LoadingViewSwitcher;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import lib.common.entity.InfoHandler;
import lib.common.model.Singletons;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ActivityListener {

    private EditText usernameInput, passwordInput;
    private Button loginButton;
    private ImageView loginImage;
    private RegisterButtonStateAgent formValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The registration made here is undone in onDestroy through the session event bus.
        MatchHelper.registerEventBus(this);

        usernameInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        loginImage = (ImageView) findViewById(R.id.iv_login);
        loginButton = (Button) findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);

        findViewById(R.id.iv_wechat).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_wei_bo).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        formValidator = new RegisterButtonStateAgent(loginButton,
                usernameInput, passwordInput);
    }

    @Override
    protected void onDestroy() {
        AppSession.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the account field is also refilled when coming back from another
        // screen.
        Singletons.get(LoginNavigator.class).fillAccount(this, usernameInput);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_wechat: // 微信登录
            // Each third-party button passes its platform name, its own number and a LoadingView
            // with its own message.
            Singletons.get(LoginNavigator.class).thirdPartyLogin(
                    this,
                    Wechat.NAME,
                    2,
                    new LoadingView(this).setMessage("正在使用微信账号登陆"));
            break;

        case R.id.iv_qq: // QQ登录
            Singletons.get(LoginNavigator.class).thirdPartyLogin(this, QQ.NAME,
                    3, new LoadingView(this).setMessage("正在使用QQ账号登陆"));
            break;

        case R.id.iv_wei_bo: // 微博登录
            Singletons.get(LoginNavigator.class).thirdPartyLogin(
                    this,
                    SinaWeibo.NAME,
                    4,
                    new LoadingView(this).setMessage("正在使用微博账号登陆"));
            break;

        case R.id.tv_forget_pwd: // 忘记密码
            startActivity(new Intent(this, ForgetPasswordActivity.class));
            break;

        case R.id.bt_login: // 登录
            // Login runs only when the agent reports the form as enabled; the keyboard is hidden
            // before the request starts.
            if (formValidator.isEnable()) {
                hideKeyboard(v);
                Singletons.get(LoginNavigator.class).login(this,
                        usernameInput, passwordInput,
                        new LoadingViewSwitcher(loginButton, loginImage) {

                            @Override
                            protected InfoHandler getInfoHandler() {
                                return AppSession.getInstance()
                                        .getInfoHandler();
                            }
                        });
            }
            break;

        case R.id.tv_register: // 注册
            startActivity(new Intent(this, RegisterActivity.class));
            // Finishing after starting registration leaves no login screen below it on the back
            // stack.
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onActivity(ActivityListener.ActivityEvent event) {
        // Any ActivityEvent, whatever it carries, closes this screen.
        finish();
    }
}
