/*
 * Sets up a captain's team on the server, has a second member join it with the team's join
 * password, and has that member publish a one-picture moment. It then logs the app in as the
 * captain and drives it. The feed is scrolled to its sixth row so the single-picture view is laid
 * out. Tapping that view opens the full-screen preview, a long press raises the save dialog, and
 * finishing the preview returns to the main screen. From there the poster's avatar opens the
 * member card, and the card's timeline entry lists the member's moment.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * A member's moment with a picture: the picture opens full screen from the feed, and the member card's
 * moments entry opens that member's timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentPicturesTest extends JobTest {

    @Test
    public void aPictureOpensFullScreenAndTheMemberCardOpensTheTimeline() throws Exception {
        String login = server.registerWithTeam("13800138711", "Captain", "Riverside");
        String sid = new JSONObject(login).getString("session_id");
        JSONObject team = new JSONArray(server.ask(sid, "team/lists", "type", 1)).getJSONObject(0);
        String member = new JSONObject(server.register("13800138712", "Winger")).getString("session_id");
        server.ask(member, "team/join", "join_password", team.getString("join_password"));
        // The m_id returned here ties the upload below to this moment, and pic_num 1 declares the
        // one picture that upload supplies.
        String mid = new JSONObject(server.ask(member, "moment/publish", "t_id", team.getString("t_id"),
                "content", "My goal", "pic_num", 1)).getString("m_id");
        server.upload(member, 5, mid, 1);
        app.login(login);
        app.launch();
        // More than five rows are required so that position 5, selected next, exists in the feed.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.lv) != null
                && ((ListView) app.shown(R.id.lv)).getCount() > 5, 10000));
        ((ListView) app.shown(R.id.lv)).setSelection(5);
        assertTrue(app.runUntil(() -> app.shown(R.id.iv_single) != null, 5000));

        app.shown(R.id.iv_single).performClick();
        // The preview counts pictures as index over total, so a one-picture moment shows 1/1.
        assertTrue(app.runUntil(() -> app.top() instanceof ImagePreviewActivity
                && AppDriver.visibleTexts(app.top()).contains("1/1"), 10000));
        // A long press on the picture offers to save it.
        app.shown(R.id.image_preview_pv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The down event is never followed by an up, so the press stays held while the clock runs
        // for a second, long enough to count as a long press.
        app.run(1000);
        assertEquals("保存图片", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));
        // Finishing the preview directly, rather than pressing back, leaves the save dialog's
        // choice unused.
        app.top().finish();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 5000));

        // The avatar on the moment row shown in the feed opens its poster's member card.
        app.shown(R.id.civ_face).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MemberCardActivity && app.shown(R.id.layout_user_time) != null, 10000));
        app.shown(R.id.layout_user_time).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof UserTimeActivity
                && AppDriver.visibleTexts(app.top()).contains("My goal"), 10000));
        // The header names the member whose timeline it is.
        assertTrue(app.runUntil(() -> !AppDriver.visibleTexts(app.top()).contains("Captain"), 5000));
    }
}
