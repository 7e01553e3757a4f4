/*
 * Checks the launch paths from the splash screen: without a login, to the entry screen through the
 * guide, which must survive being recreated; with a login, straight to the main screen titled with
 * the user's team. It also switches between the three main tabs and checks that each shows only
 * its own views, the team title appearing only on the team tab.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The start, from the launcher icon to the home screen, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends JobTest {

    @Test
    public void theFirstLaunchGoesFromTheSplashThroughTheGuideToEntry() {
        // No one is logged in, so the splash leads to the guide.
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof GuideActivity, 10000));
        // Turning the device rebuilds the guide, which still leads on.
        app.recreate();
        ((ViewPager) app.top().findViewById(R.id.vp_guide)).setCurrentItem(5, false);
        app.run(100);
        app.shown(R.id.enter_football_time).performClick();
        app.run(100);
        // The guide leads to the entry screen directly, with nothing opened in between.
        assertEquals(Arrays.asList("SplashScreenActivity", "GuideActivity", "EntryActivity"), app.opened());
        assertTrue(app.top() instanceof EntryActivity);
    }

    @Test
    public void aLoggedInLaunchLandsOnTheTeamOfTheUser() throws Exception {
        // The user has one team, so the main screen opens on it.
        app.login(server.registerWithTeam("13800138001", "Striker", "Riverside"));
        app.launch();
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Riverside"), 10000));
        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity"), app.opened());
        // The side menu lists the user's teams.
        assertEquals(1, ((ListView) app.top().findViewById(R.id.lv_team_list)).getAdapter().getCount());
    }

    @Test
    public void theThreeTabsOpen() throws Exception {
        app.login(server.registerWithTeam("13800138002", "Keeper", "Hilltop"));
        app.launch();
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Hilltop"), 10000));

        app.shown(R.id.tab_discover).performClick();
        // The ads of the seed fill the banner.
        assertTrue(app.runUntil(() -> app.shown(R.id.banner_ad) != null && app.shown(R.id.civ_news) != null,
                10000));
        // The team title belongs to the team tab only, so it disappears on Discover.
        assertNull(app.shown(R.id.tv_title));

        app.shown(R.id.tab_me).performClick();
        assertTrue(app.runUntil(() -> shownText(R.id.tv_name).equals("Keeper"), 10000));
        // The Discover banner is gone once the Me tab is shown.
        assertNull(app.shown(R.id.fb_banner));

        app.shown(R.id.tab_team).performClick();
        // The team tab is already loaded, so a short run is enough for it to show again.
        app.run(100);
        assertEquals("Hilltop", shownText(R.id.tv_title));
        assertNull(app.shown(R.id.tv_name));
    }

    /**
     * Returns "" when there is no screen or no such view, so polling conditions never fail on
     * null.
     */
    private String shownText(int id) {
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
