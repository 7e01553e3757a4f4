/*
 * The first test builds a team of a captain and a joined winger and creates a match dated three
 * hours back. It opens the record screen directly with the match JSON from match/show, marks both
 * members as come, enters a score and two scorers, and checks that a score lower than the goals
 * entered is refused with the match state still 3. It then raises the score and checks state 4,
 * the 2:1 result and the scorers through match/show and match/get_count. The second test opens the
 * court finder from the discover tab and checks the listed order, one row's texts, the info dialog
 * and the map screen. The courts, row, texts and text helpers read what the screens show.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.ad.Location;
import cn.galleno.football.constant.IntentKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Recording a finished match (who came, the score, the scorers) and finding a court nearby with
 * its map, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAndCourtsTest extends JobTest {

    @Test
    public void anAdminRecordsWhoCameTheScoreAndTheScorersOfAFinishedMatch() throws Exception {
        String login = server.registerWithTeam("13800138601", "Captain", "Riverside");
        String captain = new JSONObject(login).getString("session_id");
        // The captain registered with a single team, so the first entry of team/lists is
        // Riverside.
        String tid = new JSONArray(server.ask(captain, "team/lists")).getJSONObject(0).getString("t_id");
        String password = new JSONObject(server.ask(captain, "team/show", "t_id", tid)).getString("join_password");
        String winger = new JSONObject(server.register("13800138602", "Winger")).getString("session_id");
        server.ask(winger, "team/join", "join_password", password);
        // Played three hours ago, nobody signed up.
        String mid = new JSONObject(server.ask(captain, "match/create", "t_id", tid, "match_type_id", 1,
                "match_time", System.currentTimeMillis() / 1000 - 3 * 3600, "battle_t_name", "Rivals"))
                .getString("match_id");
        app.login(login);
        app.launch();
        // The record screen is started from the main screen so that finishing it later returns
        // there, which the submit wait relies on.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 10000));
        // As the match detail opens it for a result.
        app.top().startActivity(new Intent(app.top(), RecordDataActivity.class)
                .putExtra(IntentKeys.EXTRA_MATCH_JSON, server.ask(captain, "match/show", "match_id", mid)));
        // The wait ends once fl_member has built its three children from the match JSON, and the
        // same count is asserted after attendance is submitted.
        assertTrue(app.runUntil(() -> app.top() instanceof RecordDataActivity
                && ((ViewGroup) app.top().findViewById(R.id.fl_member)).getChildCount() == 3, 10000));

        // Who came: both members, picked in the attendance dialog.
        app.shown(R.id.iv_add_attend).performClick();
        // The attendance dialog is taken as the latest dialog Robolectric saw shown, so it is read
        // right after the click that opens it.
        Dialog attend = ShadowDialog.getLatestDialog();
        ViewGroup offered = (ViewGroup) attend.findViewById(R.id.fl_member);
        // The dialog's own fl_member fills in with the team's two members once they load, so the
        // clicks wait for both children.
        assertTrue(app.runUntil(() -> offered.getChildCount() == 2, 10000));
        offered.getChildAt(0).performClick();
        offered.getChildAt(1).performClick();
        attend.findViewById(R.id.btn_submit).performClick();
        app.run(100);
        ViewGroup came = (ViewGroup) app.shown(R.id.fl_member);
        assertEquals(3, came.getChildCount());
        // A mask that is no longer visible on each of the first two children marks those members
        // as come.
        for (int i = 0; i < 2; i++) {
            assertTrue(came.getChildAt(i).findViewById(R.id.mask).getVisibility() != View.VISIBLE);
        }
        // Opening the dialog again and closing it unconfirmed keeps the guest and own-goal rows.
        app.shown(R.id.iv_add_attend).performClick();
        ShadowDialog.getLatestDialog().cancel();
        // Each short run lets the callbacks posted by the dialogs and lists finish before the next
        // read of the screen.
        app.run(100);

        // A score of 1:1, with a goal each for the winger and a guest player.
        ((EditText) app.shown(R.id.et_score)).setText("1");
        ((EditText) app.shown(R.id.et_rival_score)).setText("1");
        app.shown(R.id.iv_add_goal).performClick();
        app.run(100);
        Dialog goals = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) goals.findViewById(R.id.lv_list);
        // row searches only the dialog list's laid-out children, so both entries must be among its
        // shown rows.
        row(rows, "Winger").findViewById(R.id.iv_add).performClick();
        row(rows, "外援").findViewById(R.id.iv_add).performClick();
        goals.findViewById(R.id.btn_submit).performClick();
        app.run(100);
        // texts reads fl_goal as a count followed by a name for each scorer, in layout order.
        assertEquals(Arrays.asList("1", "Winger", "1", "外援"), texts((ViewGroup) app.shown(R.id.fl_goal)));

        // Two goals cannot come from a score of 1: refused, nothing sent.
        app.shown(R.id.tv_submit).performClick();
        app.run(500);
        // The refusal is read from the latest toast, and state 3 from match/show confirms that no
        // result reached the server.
        assertEquals("录入进球数超过本场比赛总进球数！", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof RecordDataActivity);
        assertEquals("3", new JSONObject(server.ask(captain, "match/show", "match_id", mid)).getString("state"));

        ((EditText) app.shown(R.id.et_score)).setText("2");
        // With a score of 2, the two goals entered fit the total and the submit goes through,
        // returning to the main screen.
        app.shown(R.id.tv_submit).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 10000));
        JSONObject match = new JSONObject(server.ask(captain, "match/show", "match_id", mid));
        // The expected 4 2:1 is the state after a recorded result, then 2 from et_score and 1 from
        // et_rival_score.
        assertEquals("4 2:1", match.getString("state") + " " + match.getString("goals_count") + ":"
                + match.getString("battle_goals_count"));
        JSONObject count = new JSONObject(server.ask(captain, "match/get_count", "match_id", mid));
        // Both members picked in the attendance dialog count as joined.
        assertEquals(2, count.getInt("joined_member_count"));
        // The guest's goal is counted apart as foreign_goals_count, so goals_user_info lists only
        // the winger with his one goal.
        assertEquals("1", count.getString("foreign_goals_count"));
        JSONArray scorers = count.getJSONArray("goals_user_info");
        assertEquals(1, scorers.length());
        assertEquals("Winger 1", scorers.getJSONObject(0).getString("nick") + " "
                + scorers.getJSONObject(0).getString("goals_count"));
    }

    @Test
    public void theCourtsNearTheUserOpenFromDiscoverAndACourtOpensOnTheMap() throws Exception {
        app.login(server.registerWithTeam("13800138611", "Keeper", "Hilltop"));
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.tab_discover) != null,
                10000));
        app.shown(R.id.tab_discover).performClick();
        assertTrue(app.runUntil(() -> app.shown(R.id.civ_discover) != null, 10000));
        app.shown(R.id.civ_discover).performClick();

        // Nearest first; the court in another city is left out.
        List<String> nearby = Arrays.asList("科技园五人制球场", "大沙河七人制球场", "南山文体中心足球场", "深圳湾体育中心训练场",
                "福田体育公园");
        // courts reads the adapter's items rather than the shown rows, so every listed court
        // counts, including any scrolled off.
        assertTrue(app.runUntil(() -> app.top() instanceof FieldActivity && courts().equals(nearby), 10000));
        ListView list = (ListView) app.shown(R.id.lv);
        View court = row(list, "南山文体中心足球场");
        // texts skips hidden and empty TextViews, so the row reads as the name, the two court
        // sizes and the address.
        assertEquals(Arrays.asList("南山文体中心足球场", "5人制", "7人制", "深圳市南山区南山大道"), texts((ViewGroup) court));
        // The position is looked up from the row view, so the click reaches the adapter item
        // behind that row.
        list.performItemClick(court, list.getPositionForView(court), 0);

        Dialog info = ShadowDialog.getLatestDialog();
        // Clicking a court raises an info dialog, read as the latest dialog, with the court's
        // phone number.
        assertEquals("0755-86000001", ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
        // rl_three in the info dialog opens the map screen for this court.
        info.findViewById(R.id.rl_three).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MapActivity, 1000));
        assertEquals(Arrays.asList("南山文体中心足球场", "深圳市南山区南山大道"),
                Arrays.asList(text(R.id.tv_address_name), text(R.id.tv_address_info)));
        Location place = (Location) app.top().getIntent().getSerializableExtra(IntentKeys.LOCATION);
        // The two doubles are printed and joined with a comma, so the check compares their string
        // forms.
        assertEquals("22.539,113.927", place.getLatitude() + "," + place.getLongitude());
        // Only the type of the map view's background is checked, not its picture.
        assertTrue(app.shown(R.id.map).getBackground() instanceof BitmapDrawable);
    }

    /** The names of the courts listed, in order; empty while the list isn't shown. */
    private List<String> courts() {
        List<String> names = new ArrayList<>();
        ListView list = app.top() == null ? null : (ListView) app.shown(R.id.lv);
        // The condition is checked on every step, so a null list or adapter ends the loop and
        // returns an empty list instead of throwing.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a JSONObject court record, and the listed name is its
            // court_name value.
            names.add(((JSONObject) list.getAdapter().getItem(i)).getString("court_name"));
        }
        return names;
    }

    /** The shown row of the list whose texts include the name. */
    private static View row(ListView list, String name) {
        // Only children currently laid out in the list are searched, so a row scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ViewGroup && texts((ViewGroup) list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // An AssertionError fails the test with the name of the missing row.
        throw new AssertionError("no row " + name);
    }

    /** The texts shown in the group, in layout order. */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Invisible and gone children are skipped along with everything inside them.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof ViewGroup) {
                // The depth-first recursion keeps texts from nested groups in layout order.
                texts.addAll(texts((ViewGroup) child));
            } else if (child instanceof TextView && ((TextView) child).getText().length() > 0) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    private String text(int id) {
        // text casts the view without a null check, so it is only called once the screen is known
        // to show that id.
        return ((TextView) app.shown(id)).getText().toString();
    }
}
