/*
 * Builds three teams on the server, Hilltop, Hillside and Riverside, and gives Riverside a match
 * against Hilltop dated a week back, which makes Hilltop Riverside's only past rival. Logged in as
 * Riverside's captain, the test reaches the rival picker through the feed's no-match row, the
 * create-match screen's tab tagged 1 and the formal match page's rival button. It checks that the
 * picker first lists only Hilltop, and that typing hill lists both Hill teams and offers the text
 * as a new name. It also checks that clearing the search lists only Hilltop again. The names
 * helper reads the shown rows, and firstTeam reads a user's first team from the server.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.ui.fragment.MatchFormalFragment;

import java.util.ArrayList;
import java.util.List;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Searching as the rival picker does: the past rivals first, teams by a typed name, and an empty
 * search that goes back to the past rivals.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends JobTest {

    @Test
    public void teamsAreFoundByNameAndAnEmptySearchListsThePastRivalsAgain() throws Exception {
        // Hilltop's t_id becomes the battle_t_id of the match created below, which makes Hilltop a
        // past rival.
        String rivalId = firstTeam(server.registerWithTeam("13800138501", "Keeper", "Hilltop")).getString("t_id");
        // Hillside takes part only as a second name for the search to match.
        server.registerWithTeam("13800138502", "Back", "Hillside");
        String login = server.registerWithTeam("13800138503", "Captain", "Riverside");
        // match_time is in seconds, so 7 * 86400 subtracted from the current time dates the match
        // a week back.
        server.ask(new JSONObject(login).getString("session_id"), "match/create", "t_id",
                firstTeam(login).getString("t_id"), "match_type_id", 1,
                "match_time", System.currentTimeMillis() / 1000 - 7 * 86400, "battle_t_id", rivalId, "court_id", 1);
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && AppDriver.visibleTexts(app.top()).contains("Riverside"), 10000));
        // The no-match row's add button, then the match tab's rival.
        ((ListView) app.shown(R.id.lv)).setSelection(3);
        // The short run lets the selected row lay out, so iv_add can be found on screen.
        app.run(100);
        app.shown(R.id.iv_add).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof CreateMatchActivity, 1000));
        app.run(100);
        // findViewWithTag compares tags with equals, so the autoboxed 1 finds the tab whose tag is
        // the Integer 1.
        app.shown(R.id.tab_title).findViewWithTag(1).performClick();
        app.run(100);
        // The rival button lives inside the MatchFormalFragment's view, so it is reached through
        // the fragment manager.
        for (Fragment page : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (page instanceof MatchFormalFragment) {
                page.getView().findViewById(R.id.iv_rival_go).performClick();
            }
        }
        assertTrue(app.runUntil(() -> app.top() instanceof SelectHistoryRivalActivity
                && names().equals(List.of("Hilltop")), 10000));

        EditText search = (EditText) app.shown(R.id.et_search);
        search.setText("hill");
        // The two Hill teams may be listed in either order, so size and containsAll are checked
        // instead of equals.
        assertTrue(app.runUntil(() -> names().size() == 2 && names().containsAll(List.of("Hilltop", "Hillside")), 10000));
        // tv_new_text repeats the typed text as a name that can be offered as a new rival.
        assertEquals("hill", ((TextView) app.shown(R.id.tv_new_text)).getText().toString());

        // An empty search offers no new name and lists the past rivals again.
        search.setText("");
        assertTrue(app.runUntil(() -> names().equals(List.of("Hilltop")), 1000));
        assertNull(app.shown(R.id.tv_new_text));
    }

    /** The team names the picker lists, in order. */
    private List<String> names() {
        // Only rows laid out in the list are read, each through its tv_name view.
        ListView list = (ListView) app.top().findViewById(R.id.lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** The user's first team as team/lists answers it now. */
    private JSONObject firstTeam(String login) throws Exception {
        return new JSONArray(server.ask(new JSONObject(login).getString("session_id"), "team/lists", "type", 1))
                .getJSONObject(0);
    }
}
