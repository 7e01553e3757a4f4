/*
 * Seeds a team with three matches, a training tomorrow, an upcoming match in two days at a court
 * in another city, and a match yesterday with a reported score, then opens them from the team's
 * match list. The upcoming match shows the rival, time, court and the weather there; the recorded
 * one shows its score, the scorer's counts and a discussion tab where a comment and a mood are
 * posted. Between tabs the detail screen is recreated to check that it rebuilds.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.ui.fragment.MatchDataFragment;
import cn.galleno.football.ui.fragment.MatchDiscussFragment;
import cn.galleno.football.ui.widget.TeamLogo;

import java.util.List;
import java.util.Map;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * A team's matches from the team home: the list, an upcoming match with the weather at its court,
 * and a recorded one with its counts and its discussion, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailTest extends JobTest {

    @Test
    public void theMatchesOpenFromTheListWithTheVenuesWeatherTheRecordedCountsAndTheDiscussion() throws Exception {
        String login = server.registerWithTeam("13800138601", "Captain", "Riverside");
        String captain = new JSONObject(login).getString("session_id");
        // The captain's only team, read from the server, is the one the matches are created for.
        String tid = new JSONArray(server.ask(captain, "team/lists")).getJSONObject(0).getString("t_id");
        // Match times are given to the server in seconds.
        long now = System.currentTimeMillis() / 1000;
        // Match type 3 one day ahead is the training the list shows last.
        server.ask(captain, "match/create", "t_id", tid, "match_type_id", 3, "match_time", now + 86400);
        // The phone is in Shenzhen (the location stand-in); the upcoming match is at a court in Guangzhou.
        server.ask(captain, "match/create", "t_id", tid, "match_type_id", 1, "match_time", now + 2 * 86400,
                "court_id", 6, "battle_t_name", "Hilltop");
        // A match a day in the past, kept by its id to report its result.
        String played = new JSONObject(server.ask(captain, "match/create", "t_id", tid, "match_type_id", 1,
                "match_time", now - 86400, "battle_t_name", "Old Boys")).getString("match_id");
        // Riverside 3, Old Boys 1, with all three goals credited to the captain's user id.
        server.ask(captain, "match/report_count", "match_id", played, "goals_count", 3, "battle_goals_count", 1,
                "member_goal_count", List.of(Map.of("u_id", new JSONObject(login).get("u_id"), "goal", 3)));
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && text(R.id.tv_title).equals("Riverside"),
                10000));

        app.shown(R.id.match).performClick();
        // All three seeded matches are listed before any is opened.
        assertTrue(app.runUntil(() -> app.top() instanceof MatchListActivity && list().getCount() == 3, 10000));
        // Newest first: the recorded match, the upcoming one, the training.
        list().performItemClick(null, 1, 0);
        // The weather comes last, so waiting for its text means the detail is filled.
        assertTrue(app.runUntil(() -> text(R.id.tv_weather_text).length() > 0, 10000));
        assertEquals("Hilltop", ((TeamLogo) app.shown(R.id.tl_rival_logo)).getTvName().getText().toString());
        // The time shows as two-digit month 月, day 日, short weekday and 24-hour hour:minute; the
        // seconds are multiplied by 1000 for the formatter.
        assertEquals(String.format("%tm月%<te日 %<ta %<tR", (now + 2 * 86400) * 1000), text(R.id.tv_time));
        assertEquals("天河体育中心", text(R.id.tv_field));
        // The court's weather text as the server answers it.
        assertEquals("多云", text(R.id.tv_weather_text));
        app.top().onBackPressed();

        assertTrue(app.runUntil(() -> app.top() instanceof MatchListActivity, 1000));
        // Position 0 is the recorded match, newest by the list's order.
        list().performItemClick(null, 0, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof MatchDetailActivity && text(R.id.tv_match_type).length() > 0,
                10000));
        // The score as the detail shows it: our goals, two spaces, a dash, two spaces, theirs.
        assertEquals("3  -  1", text(R.id.tv_match_type));
        // Tab 1 shows the data page of the match.
        tab(1).performClick();
        View data = fragment(MatchDataFragment.class).getView();
        assertTrue(app.runUntil(() -> ((TextView) data.findViewById(R.id.tv_percent)).length() > 0, 10000));
        assertEquals("100%", ((TextView) data.findViewById(R.id.tv_percent)).getText().toString());
        // The first row of the goal area is the captain's.
        ViewGroup scorer = (ViewGroup) ((ViewGroup) data.findViewById(R.id.ly_goal)).getChildAt(0);
        assertEquals("Captain", ((TextView) scorer.findViewById(R.id.tv_name)).getText().toString());
        // Three children, as many as the goals reported for the captain.
        assertEquals(3, ((ViewGroup) scorer.findViewById(R.id.ly_data)).getChildCount());
        // Turning the device rebuilds the detail and its tabs.
        app.recreate();
        // The rebuilt detail fills its score again before the tabs are used.
        assertTrue(app.runUntil(() -> text(R.id.tv_match_type).length() > 0, 10000));

        tab(2).performClick();
        // The discussion fragment is created only when its tab is first opened after the recreate,
        // so it is waited for.
        assertTrue(app.runUntil(() -> fragment(MatchDiscussFragment.class) != null, 1000));
        View discussion = fragment(MatchDiscussFragment.class).getView();
        // Sending nothing is refused before any request.
        discussion.findViewById(R.id.btn_comment).performClick();
        assertTrue(app.runUntil(() -> "评论不能为空".equals(ShadowToast.getTextOfLatestToast()), 1000));
        ((EditText) discussion.findViewById(R.id.et_comment)).setText("Great win");
        discussion.findViewById(R.id.btn_comment).performClick();
        // The comment list of the discussion page.
        ListView comments = (ListView) discussion.findViewById(R.id.lv);
        // The mood header, then the comment, reloaded from the server with the match's comment count.
        assertTrue(app.runUntil(() -> comments.getCount() == 2
                && AppDriver.visibleTexts(app.top()).contains("1条评论"), 10000));
        // Building row 1 through the adapter reads the comment without needing it laid out on
        // screen.
        View row = comments.getAdapter().getView(1, null, comments);
        assertEquals("Captain", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Great win", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // A mood puts the user's face among the reactions.
        discussion.findViewById(R.id.iv_happy).performClick();
        ViewGroup faces = (ViewGroup) discussion.findViewById(R.id.grid);
        // The grid becomes visible with one face, the user's own.
        assertTrue(app.runUntil(() -> faces.isShown() && faces.getChildCount() == 1, 10000));
    }

    /**
     * The list of whatever screen is on top: the match list here.
     */
    private ListView list() {
        return (ListView) app.shown(R.id.lv);
    }

    /**
     * A child of the detail's tab strip: 1 is the data, 2 the discussion.
     */
    private View tab(int index) {
        return ((ViewGroup) app.shown(R.id.tab_title)).getChildAt(index);
    }

    /** The top screen's fragment of this class, or null. */
    private Fragment fragment(Class<? extends Fragment> type) {
        // Searches the fragments the top activity's support fragment manager holds and returns the
        // first of the class.
        for (Fragment fragment : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Returns "" when there is no screen or no such view, so polling conditions never fail on
     * null.
     */
    private String text(int id) {
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
