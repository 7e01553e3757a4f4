/*
 * Drives the settings screen end to end. openSettings registers a user with a team on the server,
 * logs the app in and walks from the team title through the Me tab to SettingActivity. It also
 * keeps the session so that profile() can read the account back. Each test clicks with app.shown
 * and waits with app.runUntil on toasts, the top activity or shown texts, then checks results on
 * screen and in the server's answers.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.util.Collections;

import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The settings: binding a third-party account, feedback, about and an offered update, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends JobTest {

    /**
     * Session id of the user that openSettings registered; profile() needs it, so openSettings
     * must run first.
     */
    private String session;

    @Test
    public void weiboBindsWithOnlyWeiboInstalledThenUnbinds() throws Exception {
        // Only the weibo package is registered with the shadow package manager. The weixin bind
        // therefore finds its app missing and shows the install toast, while the weibo bind goes
        // ahead.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        openSettings("13800138921");

        app.shown(R.id.iv_bind_weixin).performClick();
        assertTrue(app.runUntil(() -> "请先在手机上安装微信".equals(ShadowToast.getTextOfLatestToast()), 1000));
        app.shown(R.id.iv_bind_weibo).performClick();
        assertTrue(app.runUntil(() -> "SinaWeibo绑定成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The profile holds the uid after binding and an empty string after unbinding, so a second
        // click on the same button undoes the bind.
        assertEquals("10001", profile().getString("weibo_uid"));
        app.shown(R.id.iv_bind_weibo).performClick();
        assertTrue(app.runUntil(() -> "SinaWeibo解除绑定成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("", profile().getString("weibo_uid"));
    }

    @Test
    public void feedbackIsTakenAboutShowsTheVersionAndAnIgnoredUpdateIsNotOfferedAgain() throws Exception {
        openSettings("13800138922");
        app.shown(R.id.ly_feedback).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof FeedBackActivity, 1000));
        ((EditText) app.shown(R.id.et_advice)).setText("多加一些球场");
        app.shown(R.id.tv_submit).performClick();
        // The thanks toast is checked only after the return to SettingActivity, so it is the
        // latest toast.
        assertTrue(app.runUntil(() -> app.top() instanceof SettingActivity, 10000));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        app.shown(R.id.ly_about).performClick();
        assertTrue(app.runUntil(() -> shownText(R.id.tv_version).equals("1.0版本"), 1000));
        app.top().onBackPressed();
        app.run(100);

        server.offerUpdate(3, "新版本：更快更稳");
        app.shown(R.id.ly_update).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof TipDialogActivity
                && shownText(R.id.tv_content).equals("新版本：更快更稳"), 10000));
        assertEquals("忽略", shownText(R.id.btn));
        app.shown(R.id.btn).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SettingActivity, 1000));
        app.shown(R.id.ly_update).performClick();
        // A fixed three seconds replaces a wait on a condition, because the check is that nothing
        // opens: app.opened() must still list TipDialogActivity just once.
        app.run(3000);
        assertEquals(1, Collections.frequency(app.opened(), "TipDialogActivity"));
    }

    /** Opens the settings from the Me tab of a new user with a team. */
    private void openSettings(String phone) throws Exception {
        String login = server.registerWithTeam(phone, "Keeper", "Hilltop");
        session = new JSONObject(login).getString("session_id");
        app.login(login);
        app.launch();
        // Waiting for the team name in the title makes sure the main screen has its team before
        // the Me tab is clicked.
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Hilltop"), 10000));
        app.shown(R.id.tab_me).performClick();
        assertTrue(app.runUntil(() -> app.shown(R.id.tab_set) != null, 1000));
        app.shown(R.id.tab_set).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SettingActivity
                && ((LinearLayout) app.shown(R.id.my_team)).getChildCount() == 1, 10000));
    }

    private JSONObject profile() throws Exception {
        return new JSONObject(server.ask(session, "user/profile"));
    }

    private String shownText(int id) {
        // Gives an empty string when no activity is on top or the view isn't shown, so runUntil
        // conditions can poll it before the screen exists.
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
