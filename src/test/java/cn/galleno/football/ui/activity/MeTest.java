/*
 * Walks one registered user with a team through the Me tab in a single test: the profile header, a
 * new avatar, sharing, the data screen, and the member card with a new cover. Each picture change
 * goes through pickPicture, which answers the two requests the picker starts. Each change is then
 * confirmed by polling the server's user/profile until the image field points at the test server's
 * base URL. shownText returns an empty string for a missing view, so the waits can call equals on
 * it directly.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.io.File;
import java.nio.file.Files;

import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me tab: the profile summary, a new avatar, sharing the app, the user's data, and the own card
 * with a new cover, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends JobTest {

    @Test
    public void theMeTabShowsTheProfileTakesANewAvatarSharesTheAppAndOpensDataAndTheCardForANewCover() throws Exception {
        String login = server.registerWithTeam("13800138901", "Striker", "Lakeside");
        String session = new JSONObject(login).getString("session_id");
        app.login(login);
        app.launch();
        // The header showing the team name means the team home has loaded before the Me tab is
        // opened.
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Lakeside"), 10000));
        app.shown(R.id.tab_me).performClick();
        assertTrue(app.runUntil(() -> shownText(R.id.tv_name).equals("Striker"), 1000));
        // The id label is the fixed prefix followed by the user_number from the login response.
        assertEquals("绿茵ID：" + new JSONObject(login).getString("user_number"), shownText(R.id.tv_id));

        app.shown(R.id.civ_icon).performClick();
        pickPicture();
        // face_m only points at the test server once the upload is stored, and by then the main
        // screen must be back on top.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && profile(session).getString("face_m")
                .startsWith(server.getBaseUrl()), 10000));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers a package under that name with Robolectric's package manager, so the app finds
        // the share target installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        app.shown(R.id.tab_team_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_weixin).performClick();
        assertTrue(app.runUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 1000));

        app.shown(R.id.tab_user_data).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof UserDataActivity
                && shownText(R.id.tv_name).equals("Striker"), 10000));
        // A fresh user's response statistic is expected to read 0/0.
        assertEquals("0/0", shownText(R.id.tv_respond_statistics));
        app.top().onBackPressed();
        // The short run lets the main screen return to the top before the card entry is tapped.
        app.run(100);
        app.shown(R.id.tab_user_card).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MemberCardActivity
                && shownText(R.id.tv_name).equals("Striker"), 1000));
        app.shown(R.id.iv_background).performClick();
        // The background dialog's first button starts the same picker the avatar used.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        pickPicture();
        assertTrue(app.runUntil(() -> app.top() instanceof MemberCardActivity && profile(session).getString("cover")
                .startsWith(server.getBaseUrl()), 10000));
    }

    /** In the picker that has just opened, picks a picture from the gallery and lets the crop keep it. */
    private void pickPicture() throws Exception {
        assertTrue(app.runUntil(() -> app.top() instanceof BaseSelectImageActivity, 1000));
        app.shown(R.id.category_btn).performClick();
        // Three bytes are enough, because only the file's URI is handed back to the picker.
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // The first answer returns the file's URI to the gallery request; the second returns
        // RESULT_OK with no data to the crop request started next.
        answer(new Intent().setData(Uri.fromFile(picture)));
        answer(null);
    }

    private JSONObject profile(String session) {
        return new JSONObject(server.ask(session, "user/profile"));
    }

    private void answer(Intent result) {
        // getNextStartedActivityForResult takes the next pending request from Robolectric's queue,
        // and passing its intent to receiveResult lets the screen match the answer to its request
        // code.
        ShadowActivity screen = shadowOf(app.top());
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    private String shownText(int id) {
        // An empty string, not null, when no activity is on top or the view is missing.
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
