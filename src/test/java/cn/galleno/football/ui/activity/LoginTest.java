/*
 * Logs in from the login screen, opened before every test, in three ways: a phone and password
 * that succeed, a wrong password that the server rejects, and a WeChat login of an unknown account
 * that must bind a phone with the SMS code the server sent. Successes are checked by the
 * activities opened and by the login screen being destroyed; the failure by the server's message
 * and by the session staying logged out.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;

import java.util.Arrays;

import lib.common.model.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Logging in from the entry screen, by phone and password or by a third-party account that then
 * binds a phone, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends JobTest {

    @Before
    public void prepare() throws Exception {
        // Each test begins with the login screen on top.
        openLoginScreen();
    }

    @Test
    public void aPhoneLoginOpensTheHomeScreenAndClosesLoginAndEntry() throws Exception {
        // The registration gives this phone the password 123456 typed below.
        server.registerWithTeam("13800138011", "Winger", "Lakeside");
        Activity login = app.top();
        type(R.id.et_username, "13800138011");
        type(R.id.et_pwd, "123456");
        app.shown(R.id.bt_login).performClick();

        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Lakeside"), 10000));
        assertEquals(Arrays.asList("SplashScreenActivity", "EntryActivity", "LoginActivity", "MainActivity"),
                app.opened());
        // The login screen kept from before the click must be destroyed once the main screen
        // opens.
        assertTrue(login.isDestroyed());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        server.registerWithTeam("13800138012", "Back", "Meadow");
        type(R.id.et_username, "13800138012");
        // A valid-looking password that is not the user's, so the refusal comes from the server.
        type(R.id.et_pwd, "654321");
        app.shown(R.id.bt_login).performClick();

        assertTrue(app.runUntil(() -> "用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        app.run(200);
        // The short run lets any wrong screen change happen before checking the login screen
        // stays.
        assertTrue(app.top() instanceof LoginActivity);
        assertNotNull(app.shown(R.id.bt_login));
        // A failed login leaves the session logged out.
        assertFalse(AppSession.getInstance().isLogined());
    }

    @Test
    public void anUnknownWechatAccountBindsAPhoneAfterAWrongCodeAndIsLoggedIn() throws Exception {
        Activity login = app.top();
        app.shown(R.id.iv_wechat).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof BindAccountActivity, 10000));

        type(R.id.et_phone, "13800138013");
        app.shown(R.id.tv_get_captcha).performClick();
        // Polls the server until it has sent a code to this phone.
        assertTrue(app.runUntil(() -> server.smsCode("13800138013") != null, 10000));
        String code = server.smsCode("13800138013");
        // The typed code always differs from the real one: 111111 if the real code is 000000, else
        // 000000.
        type(R.id.et_captcha, code.equals("000000") ? "111111" : "000000");
        type(R.id.et_pwd, "123456");
        app.shown(R.id.btn_bind).performClick();
        assertTrue(app.runUntil(() -> "验证码验证失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The retry still carries the WeChat account.
        type(R.id.et_captcha, code);
        // The real code now binds the phone.
        app.shown(R.id.btn_bind).performClick();

        // The new account has no profile yet, so the register guide follows.
        assertTrue(app.runUntil(() -> app.top() instanceof RegisterGuideActivity, 10000));
        // Bind and register guide are opened on top of login; the main screen never opens.
        assertEquals(Arrays.asList("SplashScreenActivity", "EntryActivity", "LoginActivity", "BindAccountActivity",
                "RegisterGuideActivity"), app.opened());
        // The login screen is destroyed here too, though the main screen was never reached.
        assertTrue(login.isDestroyed());
        JSONObject user = AppSession.getInstance().getClient().getUserInfo();
        // The session's user info holds both the bound phone and the WeChat account id.
        assertEquals("13800138013", user.getString("phone"));
        assertEquals("10001", user.getString("weixin_uid"));
    }

    private void type(int id, String text) {
        ((EditText) app.shown(id)).setText(text);
    }

    private String shownText(int id) {
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
