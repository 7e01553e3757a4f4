/*
 * Builds two users on the server. Keeper owns Hilltop, and Striker owns Lakeside and also joins
 * Hilltop; the app is logged in as Striker. Pushes are delivered by broadcasting intents from the
 * application: jpush sends a JPush action with the payload as its extra, and miPush wraps a custom
 * payload in a MiPushMessage. In the payloads, c_type 1 with a user id ends on that user's member
 * card, c_type 2 with a team id ends on the main screen showing that team, and c_type 5 with a url
 * ends on the web screen. inBackground makes the system report the app's process as cached, which
 * sends the second test down the path that starts at the splash screen.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Push notifications as JPush and MiPush deliver them to the app's receivers, while the app is on
 * screen and while it is not, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends JobTest {

    /**
     * The broadcasts are sent through this application, so they go to the receivers the app
     * registers.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private String keeper;
    private String hilltop;

    @Before
    public void prepare() throws Exception {
        String other = server.registerWithTeam("13800138931", "Keeper", "Hilltop");
        // keeper is later used as the c_id of the c_type 1 payload, and hilltop as the c_id of the
        // c_type 2 payloads.
        keeper = new JSONObject(other).getString("u_id");
        JSONObject team = new JSONArray(server.ask(new JSONObject(other).getString("session_id"), "team/lists"))
                .getJSONObject(0);
        hilltop = team.getString("t_id");
        String login = server.registerWithTeam("13800138932", "Striker", "Lakeside");
        server.ask(new JSONObject(login).getString("session_id"), "team/join",
                "join_password", team.getString("join_password"));
        app.login(login);
    }

    @Test
    public void onScreenANoticeCountsOnTheMeTabAndTapsOpenACardThenSwitchTheTeam() {
        app.launch();
        // Striker registered with Lakeside, so Lakeside is the team shown before any push switches
        // it.
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Lakeside"), 10000));
        app.shown(R.id.tab_me).performClick();
        // A received notification with an empty JSON extra still raises the unread count on the me
        // tab to 1.
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{}");
        assertTrue(app.runUntil(() -> shownText(R.id.tv_msg_num).equals("1"), 1000));

        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"c_type\":1,\"c_id\":" + keeper + "}");
        assertTrue(app.runUntil(() -> app.top() instanceof MemberCardActivity
                && shownText(R.id.tv_name).equals("Keeper"), 10000));

        // The MiPush route, with the same payload form as JPush, reaches the same team switch
        // while the app is in front.
        miPush("{\"c_type\":2,\"c_id\":" + hilltop + "}");
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && shownText(R.id.tv_title).equals("Hilltop"), 10000));
    }

    @Test
    public void offScreenATapStartsAtTheSplashAndStillSwitchesTheTeamOrOpensTheLink() {
        // Each off-screen push is asserted below to open the splash and then the main screen,
        // which makes five screens over the two pushes.
        inBackground();
        miPush("{\"c_type\":2,\"c_id\":" + hilltop + "}");
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && shownText(R.id.tv_title).equals("Hilltop"), 10000));

        inBackground();
        // The link points at the test server, so the web screen loads from the same server as the
        // rest of the test.
        String link = server.getBaseUrl() + "web/article?a_id=1";
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"c_type\":5,\"url\":\"" + link + "\"}");
        assertTrue(app.runUntil(() -> app.top() instanceof WebActivity, 10000));
        // The payload's url reaches WebActivity unchanged under IntentKeys.URL.
        assertEquals(link, app.top().getIntent().getStringExtra(IntentKeys.URL));
        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity", "SplashScreenActivity", "MainActivity",
                "WebActivity"), app.opened());
    }

    /** Makes the system report the app's process as not in the foreground. */
    private void inBackground() {
        // IMPORTANCE_CACHED is below the foreground importance, so a check of the running
        // processes finds the app not in front.
        RunningAppProcessInfo process = new RunningAppProcessInfo(context.getPackageName(), 1, null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        // setProcesses replaces the list that the shadow ActivityManager returns for running app
        // processes.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    private void jpush(String action, String extra) {
        context.sendBroadcast(new Intent(action).addCategory(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
    }

    private void miPush(String custom) {
        // The payload travels as the message's custom content, carried under
        // PushMessageReceiver.EXTRA_MESSAGE.
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(Map.of("custom", custom), false)));
    }

    private String shownText(int id) {
        // Returns an empty string rather than null while nothing is on top or the view is absent,
        // so equals in the wait conditions never throws.
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
