/*
 * Each test registers a captain with a team, publishes a moment through the server, launches the
 * app and opens the feed row at position 5 as that moment. The first test comments, likes, unlikes
 * and deletes as the author. In the second, a member comments first; the author then replies to
 * that comment and deletes it through the comment's dialog. Results are checked on the server,
 * with server.count for list sizes and with replies, which counts comments carrying the member's
 * nick as t_u_nick.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A moment opened from the team feed: comment on it, like it, and delete it, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentDetailTest extends JobTest {

    @Test
    public void theAuthorCommentsLikesAndDeletesTheMoment() throws Exception {
        String login = server.registerWithTeam("13800138701", "Captain", "Riverside");
        String sid = new JSONObject(login).getString("session_id");
        String tid = new JSONArray(server.ask(sid, "team/lists", "type", 1)).getJSONObject(0).getString("t_id");
        String mid = new JSONObject(server.ask(sid, "moment/publish", "t_id", tid, "content", "Good game")).getString("m_id");
        app.login(login);
        app.launch();
        // Waiting for more than five rows ensures position 5 exists before it is clicked.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.lv) != null
                && ((ListView) app.shown(R.id.lv)).getCount() > 5, 10000));
        ListView feed = (ListView) app.shown(R.id.lv);
        // Position 5 is taken to be the published moment; the wait below fails if another row
        // opens.
        feed.performItemClick(null, 5, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof MomentDetailActivity
                && AppDriver.visibleTexts(app.top()).contains("Good game"), 10000));

        // An empty comment is refused before any request.
        app.shown(R.id.btn_comment).performClick();
        assertTrue(app.runUntil(() -> "评论不能为空".equals(ShadowToast.getTextOfLatestToast()), 1000));
        ((EditText) app.shown(R.id.et_comment)).setText("Nice goal");
        app.shown(R.id.btn_comment).performClick();
        // The new comment must show on screen and be the single comment on the server, so the
        // screen matches what was stored.
        assertTrue(app.runUntil(() -> AppDriver.visibleTexts(app.top()).contains("Nice goal")
                && server.count(sid, "comment/lists", "type", "1", "father_id", mid) == 1, 10000));

        app.shown(R.id.iv_zan).performClick();
        // The first tap must reach the server as exactly one like.
        assertTrue(app.runUntil(() -> server.count(sid, "like/lists", "type", 1, "father_id", mid) == 1, 10000));
        // The screen takes the like once its answer reaches the main thread.
        app.run(1000);
        // The second tap removes the like, leaving zero on the server.
        app.shown(R.id.iv_zan).performClick();
        assertTrue(app.runUntil(() -> server.count(sid, "like/lists", "type", 1, "father_id", mid) == 0, 10000));

        app.shown(R.id.tv_delete_moment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 10000));
        // After deletion the screen returns to the main activity and moment/lists for the team is
        // empty.
        assertEquals(0, server.count(sid, "moment/lists", "t_id", tid));
    }

    @Test
    public void theAuthorRepliesToAMemberAndDeletesTheComment() throws Exception {
        String login = server.registerWithTeam("13800138702", "Captain", "Riverside");
        String sid = new JSONObject(login).getString("session_id");
        JSONObject team = new JSONArray(server.ask(sid, "team/lists", "type", 1)).getJSONObject(0);
        String member = new JSONObject(server.register("13800138703", "Winger")).getString("session_id");
        // Joining with the team's join password lets the member comment on the team's moment.
        server.ask(member, "team/join", "join_password", team.getString("join_password"));
        String mid = new JSONObject(server.ask(sid, "moment/publish", "t_id", team.getString("t_id"), "content", "Good game")).getString("m_id");
        server.ask(member, "comment/create", "father_id", mid, "contents", "Who scored?");
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.lv) != null
                && ((ListView) app.shown(R.id.lv)).getCount() > 5, 10000));
        ((ListView) app.shown(R.id.lv)).performItemClick(null, 5, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof MomentDetailActivity
                && AppDriver.visibleTexts(app.top()).contains("Who scored?"), 10000));
        ListView comments = (ListView) app.shown(R.id.lv);

        // The post's owner may answer or remove another member's comment: first answer it.
        comments.performItemClick(null, rowOf(comments, "Who scored?"), 0);
        // The comment dialog's first button starts a reply to that comment, which the typed text
        // and btn_comment then send.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        ((EditText) app.shown(R.id.et_comment)).setText("Me");
        app.shown(R.id.btn_comment).performClick();
        // replies counts comments whose t_u_nick is Winger, so one means the author's answer is
        // stored as addressed to the member.
        assertTrue(app.runUntil(() -> replies(sid, mid) == 1, 10000));

        // The one-second run lets the reply's answer reach the screen before the list is clicked
        // again.
        app.run(1000);
        comments.performItemClick(null, rowOf(comments, "Who scored?"), 0);
        // btn_two deletes the member's comment; the server then holds one comment, the reply,
        // which is still counted once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
        assertTrue(app.runUntil(() -> server.count(sid, "comment/lists", "type", "1", "father_id", mid) == 1, 10000));
        assertEquals(1, replies(sid, mid));
    }

    /**
     * Returns the first position whose item, turned into a string, contains the text; a missing
     * text fails with that text as the message.
     */
    private static int rowOf(ListView list, String content) {
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains(content)) {
                return i;
            }
        }
        throw new AssertionError(content);
    }

    private int replies(String sid, String mid) {
        JSONArray list = new JSONArray(server.ask(sid, "comment/lists", "type", "1", "father_id", mid));
        int n = 0;
        for (int i = 0; i < list.length(); i++) {
            // optString yields an empty string when t_u_nick is absent, so comments that answer
            // nobody are not counted.
            n += "Winger".equals(list.getJSONObject(i).optString("t_u_nick")) ? 1 : 0;
        }
        return n;
    }
}
