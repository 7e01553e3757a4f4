/*
 * Follows the cup event opened from Discover, with 21 moments published beforehand so that the
 * feed needs a second page. It opens the details, teams and rules screens from the event home and
 * returns each time, fetches the rules page itself, posts a moment with a picture, then likes and
 * comments on it. Every effect is checked twice, in the app's views and in the server's answers,
 * using the captain's session.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cup event opened from the Discover tab: its moments page by page, details, teams and rules,
 * then a moment with a picture posted to it, liked and commented in its feed, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest extends JobTest {

    @Test
    public void theEventIsFollowedAndAMomentPostedToItIsLikedAndCommented() throws Exception {
        String login = server.registerWithTeam("13800138801", "Captain", "Riverside");
        String sid = new JSONObject(login).getString("session_id");
        // One more moment than a page of 20, so the first load leaves one for a second page.
        for (int i = 1; i <= 21; i++) {
            server.ask(sid, "moment/publish", "e_id", 7, "content", "Round " + i);
        }
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.tab_discover) != null, 10000));
        app.shown(R.id.tab_discover).performClick();
        assertTrue(app.runUntil(() -> app.shown(R.id.civ_event) != null, 10000));
        app.shown(R.id.civ_event).performClick();
        // Two headers, a page of 20 moments and the footer, under the event's name.
        assertTrue(app.runUntil(() -> app.top() instanceof EventHomeActivity && feed().getCount() == 23
                && texts().contains("南山春季杯"), 10000));
        // Selecting position 22, the footer, asks for the next page; the count then grows by the
        // single remaining moment to 24.
        feed().setSelection(22);
        assertTrue(app.runUntil(() -> feed().getCount() == 24, 10000));
        // Back to the top, and a short run, so later clicks reach the header views.
        feed().setSelection(0);
        app.run(200);

        // The dates come in milliseconds.
        open(R.id.tv_more_detail, EventInfoActivity.class);
        assertTrue(texts().contains("南山文体中心足球场")
                && texts().stream().anyMatch(t -> t.startsWith("2027.")));
        back();
        open(R.id.event_team, EventTeamActivity.class);
        assertTrue(app.runUntil(() -> texts().contains("绿茵体验队"), 10000));
        back();
        open(R.id.event_rule, EventWebActivity.class);
        assertTrue(texts().contains("赛事规程"));
        // The rules screen loads the server's own URL for event 7, as the next line checks
        // exactly.
        String rules = shadowOf((WebView) app.shown(R.id.wv_regulation_content)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "web/event/constitution?event_id=7", rules);
        // Fetching the same URL outside the app shows the server really serves the rules text
        // there.
        String page = new String(new URL(rules).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("每队报名不超过20人"));
        back();

        // The share view opens the publish screen for this event.
        app.shown(R.id.share_view).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof PublishActivity, 1000));
        publishWithPicture("Final won 2-0");
        assertTrue(app.runUntil(() -> app.top() instanceof EventHomeActivity, 10000));
        // Position 2 is the first moment after the two headers.
        feed().setSelection(2);
        assertTrue(app.runUntil(() -> texts().contains("Final won 2-0"), 10000));
        // The first moment the server lists for event 7 is taken as the one just posted.
        String mid = new JSONArray(server.ask(sid, "moment/lists", "e_id", 7)).getJSONObject(0).getString("m_id");
        // The picture reaches the server after the text, so this polls until moment/show reports
        // one.
        assertTrue(app.runUntil(() -> ask(sid, "moment/show", "m_id", mid).getJSONArray("pics").length() == 1, 10000));

        // ListView children are only the visible rows, so position 2 becomes a child index by
        // subtracting the first visible position.
        View row = feed().getChildAt(2 - feed().getFirstVisiblePosition());
        row.findViewById(R.id.iv_active).performClick();
        popup(R.id.iv_zan);
        // The like is checked on the server and in the feed's count text at once.
        assertTrue(app.runUntil(() -> server.count(sid, "like/lists", "type", 1, "father_id", mid) == 1
                && texts().contains("1次赞"), 10000));
        row.findViewById(R.id.iv_active).performClick();
        popup(R.id.iv_comment);
        // An empty comment is refused before any request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertTrue(app.runUntil(() -> "评论不能为空".equals(ShadowToast.getTextOfLatestToast()), 1000));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("Great final");
        // The same dialog is reused for the retry with text.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        // The comment appears in the feed as the author's nick, a full-width colon and the text.
        assertTrue(app.runUntil(() -> server.count(sid, "comment/lists", "type", 1, "father_id", mid) == 1
                && texts().contains("Captain：Great final"), 10000));
    }

    private ListView feed() {
        return (ListView) app.shown(R.id.lv);
    }

    private List<String> texts() {
        // All the texts visible on the top screen.
        return AppDriver.visibleTexts(app.top());
    }

    /** Taps the view on the event home and waits for the screen it opens. */
    private void open(int id, Class<? extends Activity> screen) {
        app.shown(id).performClick();
        assertTrue(app.runUntil(() -> screen.isInstance(app.top()), 1000));
        // The extra run lets the new screen fill its views before texts are read.
        app.run(200);
    }

    /** Goes back to the event home. */
    private void back() {
        // Finishing the screen returns to the event home, which must still be under it.
        app.top().finish();
        assertTrue(app.runUntil(() -> app.top() instanceof EventHomeActivity, 1000));
    }

    /** Taps the view in the moment's action popup. */
    private void popup(int id) {
        // The action popup is the latest popup window the application shadow has seen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id).performClick();
    }

    /**
     * Parses the server's answer to a request made with the given session.
     */
    private JSONObject ask(String sid, String path, Object... params) {
        return new JSONObject(server.ask(sid, path, params));
    }
}
