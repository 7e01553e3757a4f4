package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Finding teams from the Discover tab: nearby ones around the device's place and active ones, each
 * opening its team card.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTeamTest extends JobTest {

    @Test
    public void aTeamPlayingNearbyIsListedNearbyAndActiveAndOpensItsCard() throws Exception {
        // Its home court (科技园五人制球场) is a few hundred metres from the stand-in location.
        server.registerWithTeam("13800138201", "Winger", "Seaside", "court_id", 2);
        app.login(server.registerWithTeam("13800138202", "Striker", "Hometeam"));
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.tab_discover) != null,
                10000));
        app.shown(R.id.tab_discover).performClick();
        assertTrue(app.runUntil(() -> app.shown(R.id.civ_team) != null, 10000));
        app.shown(R.id.civ_team).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof FindTeamActivity, 10000));

        // The own team has no home court, so it is nowhere near.
        assertTrue(app.runUntil(() -> names(0).contains("Seaside"), 10000));
        // Turning the device rebuilds the lists.
        app.recreate();
        assertTrue(app.runUntil(() -> names(0).contains("Seaside"), 10000));
        assertFalse(names(0).contains("Hometeam"));

        ((ViewGroup) app.shown(R.id.tab)).getChildAt(1).performClick();
        assertTrue(app.runUntil(() -> names(1).contains("Seaside") && names(1).contains("Hometeam"), 10000));
        ListView active = list(1);
        int row = names(1).indexOf("Seaside");
        active.performItemClick(active.getChildAt(row), row, active.getItemIdAtPosition(row));

        assertTrue(app.runUntil(() -> app.top() instanceof TeamCardActivity
                && app.shown(R.id.tv_team_name) != null, 10000));
        assertEquals("Seaside", ((TextView) app.shown(R.id.tv_team_name)).getText().toString());
        assertEquals("1人", ((TextView) app.shown(R.id.tv_member_num)).getText().toString());
    }

    private ListView list(int page) {
        return (ListView) ((FragmentActivity) app.top()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_team + ":" + page).getView().findViewById(R.id.lv);
    }

    /** The team names the page's list shows, in order. */
    private List<String> names(int page) {
        ListView list = list(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_team_name)).getText().toString());
        }
        return names;
    }
}
