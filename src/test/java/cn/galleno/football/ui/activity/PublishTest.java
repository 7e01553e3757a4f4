/*
 * Registers a captain with a team, logs in, and opens the publish screen by clicking the feed's
 * share row at position 4. Publishing with nothing entered must keep the publish screen open and
 * leave the server's moment list for the team empty. Then a moment with text and a picture is
 * published. The feed must come back grown past its earlier row count and show the text, and
 * moment/show must come to report exactly one picture. The feed, moments and show helpers read the
 * screen and the server for these checks.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Posting a team moment with text and a picture from the team feed's share row, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends JobTest {

    @Test
    public void anEmptyMomentIsRefusedAndOneWithTextAndAPictureIsPostedWithItsPicture() throws Exception {
        String login = server.registerWithTeam("13800138601", "Captain", "Riverside");
        String session = new JSONObject(login).getString("session_id");
        String teamId = new JSONArray(server.ask(session, "team/lists", "type", 1)).getJSONObject(0).getString("t_id");
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> feed() != null && feed().getCount() > 4, 10000));
        // Two list headers, the invite and no-match rows, then the share row.
        int rows = feed().getCount();
        // With a null view, performItemClick just calls the list's item click listener for
        // position 4.
        feed().performItemClick(null, 4, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof PublishActivity, 1000));

        app.shown(R.id.btn_publish).performClick();
        app.run(500);
        assertTrue(app.top() instanceof PublishActivity);
        // An empty JSON array from moment/lists means the refused attempt reached no moment on the
        // server.
        assertEquals("[]", moments(session, teamId).toString());

        publishWithPicture("Won 3-1 at the park");

        // The feed is refreshed with the moment in the row after the share row.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && feed().getCount() > rows, 10000));
        feed().setSelection(5);
        assertTrue(app.runUntil(() -> AppDriver.visibleTexts(app.top()).contains("Won 3-1 at the park"), 1000));
        // Only one moment is ever posted in this test, so the first entry of moment/lists is the
        // new one.
        String momentId = moments(session, teamId).getJSONObject(0).getString("m_id");
        // This is polled rather than asserted once, so the check waits until the moment's pics
        // array holds the picture.
        assertTrue(app.runUntil(() -> show(session, momentId).getJSONArray("pics").length() == 1, 10000));
    }

    private ListView feed() {
        // Returns null while no activity is on top, so the wait conditions can be evaluated from
        // the first poll without throwing.
        return app.top() == null ? null : (ListView) app.shown(R.id.lv);
    }

    private JSONArray moments(String session, String teamId) throws Exception {
        return new JSONArray(server.ask(session, "moment/lists", "t_id", teamId));
    }

    private JSONObject show(String session, String momentId) {
        return new JSONObject(server.ask(session, "moment/show", "m_id", momentId));
    }
}
