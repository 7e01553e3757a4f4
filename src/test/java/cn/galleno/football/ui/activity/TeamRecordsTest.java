/*
 * Sets up records on the server before launch: moments with uploaded photos, a second member and a
 * reported match. It then walks from the team home into the photo list, the team card, the figures
 * and the boards. Expected figures are fixed texts or values read back from team/show, so the
 * screens are compared with what the server computes. rows() reads a board page through the
 * fragment tag that FragmentPagerAdapter gives each page. text() turns a missing view into an
 * empty string so the waits can poll it.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.ui.widget.NumberProgressbar.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * A team's records from the team home: its photos full screen, its card, its figures and its boards,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamRecordsTest extends JobTest {

    @Test
    public void thePhotosOfTheTeamsMomentsOpenFullScreenOnTheTappedOne() throws Exception {
        String login = server.registerWithTeam("13800138401", "Striker", "Riverside");
        String session = new JSONObject(login).getString("session_id");
        String tid = new JSONArray(server.ask(session, "team/lists")).getJSONObject(0).getString("t_id");
        for (String caption : new String[] {"Training night", "Cup final"}) {
            // Each moment declares one picture and then gets one upload for its m_id, so the team
            // counts two photos.
            String mid = new JSONObject(server.ask(session, "moment/publish", "t_id", tid, "content", caption,
                    "pic_num", 1)).getString("m_id");
            server.upload(session, 5, mid, 1);
        }
        openTeamHome(login);
        assertTrue(app.runUntil(() -> text(R.id.tv_pic_num).equals("2"), 10000));
        app.shown(R.id.pic).performClick();

        assertTrue(app.runUntil(() -> app.top() instanceof TeamPhotoListActivity
                && ((GridView) app.shown(R.id.gv)).getChildCount() == 2, 10000));
        assertEquals("2", text(R.id.tv_pic_num));
        GridView grid = (GridView) app.shown(R.id.gv);
        // Newest first: the training's photo is the second.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));

        assertTrue(app.runUntil(() -> app.top() instanceof ViewPicActivity, 1000));
        assertEquals("Training night", text(R.id.tv_pic_content));
        // The pager opens at index 1, the tapped photo, not at the first.
        assertEquals(1, ((ViewPager) app.shown(R.id.vp)).getCurrentItem());
    }

    @Test
    public void aRecordedMatchFillsTheCardTheFiguresAndEveryBoard() throws Exception {
        String login = server.registerWithTeam("13800138402", "Captain", "Riverside",
                "team_type_id", 2, "match_system_id", 2);
        String captain = new JSONObject(login).getString("session_id");
        String tid = new JSONArray(server.ask(captain, "team/lists")).getJSONObject(0).getString("t_id");
        JSONObject winger = new JSONObject(server.register("13800138403", "Winger"));
        String password = new JSONObject(server.ask(captain, "team/show", "t_id", tid)).getString("join_password");
        server.ask(winger.getString("session_id"), "team/join", "join_password", password);
        // Both sign up; the captain does not turn up, the winger plays: 2 goals, 1 assist, 1 yellow card.
        String mid = new JSONObject(server.ask(captain, "match/create", "t_id", tid, "match_type_id", 1,
                "match_time", System.currentTimeMillis() / 1000 + 3600, "battle_t_name", "Rivals"))
                .getString("match_id");
        for (String session : new String[] {captain, winger.getString("session_id")}) {
            server.ask(session, "match/sign_up", "match_id", mid, "type", 1);
        }
        Object uid = winger.get("u_id");
        // The report gives the team 2 goals to 1. Every member figure goes to the winger's u_id.
        server.ask(captain, "match/report_count", "match_id", mid, "goals_count", 2, "battle_goals_count", 1,
                "member_goal_count", List.of(Map.of("u_id", uid, "goal", 2)),
                "member_assists_count", List.of(Map.of("u_id", uid, "assist", 1)),
                "member_yellow_card_count", List.of(Map.of("u_id", uid, "count", 1)));
        // The counts are read after the report, so the figures screen is compared with what the
        // server worked out from it.
        JSONObject count = new JSONObject(server.ask(captain, "team/show", "t_id", tid)).getJSONObject("count");

        openTeamHome(login);
        app.shown(R.id.tv_team_card).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof TeamCardActivity && text(R.id.tv_team_type).length() > 0,
                10000));
        assertEquals("公司球队", text(R.id.tv_team_type));
        assertEquals("7人制", text(R.id.tv_team_system));
        // The win's timeline line runs down to the height of its icon.
        ViewGroup win = (ViewGroup) ((ViewGroup) app.shown(R.id.layout_match_result)).getChildAt(0);
        assertEquals(win.getChildAt(3).getMeasuredHeight(), win.getChildAt(2).getMeasuredHeight());
        app.top().onBackPressed();

        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 1000));
        app.shown(R.id.tv_team_data).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof TeamDataActivity && text(R.id.tv_name).length() > 0,
                10000));
        // A fixed two and a half seconds lets the figures settle before they are read.
        app.run(2500);
        assertEquals(count.getString("match_count"), text(R.id.tv_total_match));
        assertEquals(count.getString("win_rate") + "%", text(R.id.tv_win_rate));
        // The appointment average is expected as 50%, with one of the two signed-up members having
        // played.
        assertEquals("50%", text(R.id.tv_match_appointment_avg));
        assertEquals(count.getInt("appointment_rate"),
                ((NumberProgressBar) app.shown(R.id.npb_average_appointment)).getProgress());
        // The goal difference, under its label.
        assertEquals("1", text(R.id.tv_average_appear));
        app.top().onBackPressed();

        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 1000));
        app.shown(R.id.tv_top_board).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof TopBoardActivity, 1000));
        // Turning the device rebuilds the boards.
        app.recreate();
        // One expected list per tab, in tab order. Each row is the name followed by its visible
        // figures, joined by spaces as rows() builds them.
        String[][] boards = {{"Winger 2"}, {"Winger 1"}, {"Winger 1 100%", "Captain 1 0%"},
                {"Captain 1 100%", "Winger 1 100%"}, {"Captain 1"}, {"Winger 1 0"}};
        ViewGroup tabs = (ViewGroup) ((ViewGroup) app.shown(R.id.tab_title)).getChildAt(0);
        for (int i = 0; i < boards.length; i++) {
            tabs.getChildAt(i).performClick();
            int page = i;
            // page copies i so the lambda captures an effectively final value. The wait retries
            // until the page's fragment exists and its list shows these rows.
            assertTrue("board " + i, app.runUntil(() -> List.of(boards[page]).equals(rows(page)), 10000));
        }
    }

    /** Launches logged in and waits for the team home of the user's team. */
    private void openTeamHome(String login) {
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && text(R.id.tv_title).equals("Riverside"),
                10000));
    }

    /** The rows the board's page shows: name, then its shown figures. */
    private List<String> rows(int page) {
        List<String> rows = new ArrayList<>();
        Fragment board = ((FragmentActivity) app.top()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_container + ":" + page);
        // Before the pager has made the page or its view, an empty list comes back, so the
        // caller's wait simply retries.
        if (board == null || board.getView() == null) {
            return rows;
        }
        ListView list = (ListView) board.getView().findViewById(R.id.lv_top);
        // Only the list's child views are read, which are the rows currently laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[] {R.id.tv_name, R.id.tv_left, R.id.tv_right}) {
                TextView view = (TextView) list.getChildAt(i).findViewById(id);
                // Hidden figures are left out, so a board showing one figure yields "Winger 2"
                // rather than three fields.
                if (view.getVisibility() == View.VISIBLE) {
                    row.append(row.length() == 0 ? "" : " ").append(view.getText());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private String text(int id) {
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
