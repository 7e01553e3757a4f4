/*
 * Drives three account jobs through the app's real screens against the replacement server: a
 * password reset with an SMS code, a logout from the settings, and a session the server has
 * dropped. Each job checks the screen that ends up on top and the order of opened screens. Some
 * jobs also check the chat login, the user's cache rows, the session on the server and the toasts
 * shown.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;

import com.hyphenate.chat.EMClient;

import java.util.Arrays;

import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Resetting a forgotten password, logging out, and an expired session, against the replacement
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends JobTest {

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        // Registers on the server a user who already has a team, so a successful login ends on the
        // team's home screen.
        server.registerWithTeam("13800138021", "Winger", "Lakeside");
        openLoginScreen();
        app.shown(R.id.tv_forget_pwd).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof ForgetPasswordActivity, 1000));

        type(R.id.et_phone, "13800138021");
        app.shown(R.id.tv_get_captcha).performClick();
        // Waits until the server has issued an SMS code for the phone. The code is read only after
        // that.
        assertTrue(app.runUntil(() -> server.smsCode("13800138021") != null, 10000));
        String code = server.smsCode("13800138021");
        // Picks a code that cannot match: if the server's code is "000000" it types "111111", and
        // otherwise it types "000000".
        type(R.id.et_captcha, code.equals("000000") ? "111111" : "000000");
        type(R.id.et_pwd, "654321");
        app.shown(R.id.btn_submit).performClick();
        // The wrong code brings the failure toast and leaves the reset screen on top.
        assertTrue(app.runUntil(() -> "验证码验证失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(app.top() instanceof ForgetPasswordActivity);

        type(R.id.et_captcha, code);
        app.shown(R.id.btn_submit).performClick();
        // With the right code the reset screen finishes, and the login screen that was under it
        // comes back to the top.
        assertTrue(app.runUntil(() -> app.top() instanceof LoginActivity, 10000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        type(R.id.et_username, "13800138021");
        type(R.id.et_pwd, "654321");
        app.shown(R.id.bt_login).performClick();
        // The title shows the team name once the home screen has loaded the user's team.
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Lakeside"), 10000));
        // LoginActivity is listed only once: coming back to it after the reset screen finishes
        // starts no new screen.
        assertEquals(Arrays.asList("SplashScreenActivity", "EntryActivity", "LoginActivity",
                "ForgetPasswordActivity", "MainActivity"), app.opened());
    }

    @Test
    public void loggingOutInTheSettingsClearsTheUserAndOpensEntry() throws Exception {
        // The login is stored before launch, so the splash screen goes straight to MainActivity
        // without the entry or login screens.
        String session = launchLoggedIn("13800138022", "Keeper", "Hilltop");
        app.shown(R.id.tab_me).performClick();
        assertTrue(app.runUntil(() -> app.shown(R.id.tab_set) != null, 10000));
        app.shown(R.id.tab_set).performClick();
        // Waits until the settings screen lists exactly the one team registered for this user.
        assertTrue(app.runUntil(() -> app.top() instanceof SettingActivity
                && ((LinearLayout) app.shown(R.id.my_team)).getChildCount() == 1, 10000));
        // Both preconditions must hold, so the false and zero checks after logout prove that the
        // logout cleared them.
        assertTrue(EMClient.getInstance().isLoggedInBefore());
        assertTrue(userCacheRows() > 0);

        app.shown(R.id.btn_quit).performClick();
        // Confirms the logout dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        assertTrue(app.top() instanceof EntryActivity);
        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity", "SettingActivity", "EntryActivity"),
                app.opened());
        assertFalse(AppSession.getInstance().isLogined());
        assertEquals(0, userCacheRows());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        // The logout also ends the session on the server.
        assertFalse(server.hasSession(session));
    }

    @Test
    public void aSessionTheServerForgotLeadsSilentlyToEntry() throws Exception {
        String session = launchLoggedIn("13800138023", "Back", "Meadow");
        // The server drops the session while the app still holds it as logged in.
        server.forgetSession(session);
        // The discover tab asks the server for its ads.
        app.shown(R.id.tab_discover).performClick();
        app.settle();

        assertTrue(app.top() instanceof EntryActivity);
        assertFalse(AppSession.getInstance().isLogined());
        // No toast of any kind was shown, so the redirect to the entry screen happened silently.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Opens the home screen of a new user with a team; returns the session id. */
    private String launchLoggedIn(String phone, String nick, String team) throws Exception {
        // The server's login answer is stored as if a login had just finished. Its session_id is
        // returned so that tests can check or drop the session on the server.
        String login = server.registerWithTeam(phone, nick, team);
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals(team), 10000));
        return new JSONObject(login).getString("session_id");
    }

    /** The rows of the app's cache that belong to the logged-in user. */
    private long userCacheRows() {
        // Opens the app's cache database read-only and counts only the rows flagged
        // removeOnLogout=1.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("BaseAppSuite.cache.data.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "cache_data", "removeOnLogout=1");
        } finally {
            db.close();
        }
    }

    private void type(int id, String text) {
        ((EditText) app.shown(id)).setText(text);
    }

    private String shownText(int id) {
        // Returns "" when no screen is on top or the view is not shown, so runUntil conditions
        // simply stay false during screen changes.
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
