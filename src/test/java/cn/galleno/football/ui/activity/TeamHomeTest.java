/*
 * Checks the team tab of the main screen against data set up on the server before launch:
 * published moments, joined members and a second team. The feed is the ListView under lv, and its
 * item count includes headers and extra rows, so the waits compare counts. Picker flows are driven
 * by answering the top activity's pending result requests through answer(), and app.opened() shows
 * which activities were started.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The team tab: its feed page by page, the join password, the cover, and switching teams from the
 * side menu, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamHomeTest extends JobTest {

    @Test
    public void theFeedLoadsItsNextPageAtTheEndAndTheInviteRowCopiesThePassword() throws Exception {
        String login = server.registerWithTeam("13800138501", "Captain", "Riverside");
        JSONObject team = firstTeam(login);
        // 21 moments are one more than a page of 20. The first load shows 20, and reaching the
        // footer asks for the next page, which holds the oldest one, Moment 1.
        for (int i = 1; i <= 21; i++) {
            server.ask(session(login), "moment/publish", "t_id", team.getString("t_id"), "content", "Moment " + i);
        }
        app.login(login);
        app.launch();
        // Two list headers, the invite, no-match and share rows, 20 moments and the footer.
        assertTrue(app.runUntil(() -> feed() != null && feed().getCount() == 26, 10000));

        // Selecting position 25, the footer, loads the next page. The count then grows by one, to
        // 27, for the single remaining moment.
        feed().setSelection(25);
        assertTrue(app.runUntil(() -> feed().getCount() == 27, 10000));
        feed().setSelection(26);
        assertTrue(app.runUntil(() -> AppDriver.visibleTexts(app.top()).contains("Moment 1"), 1000));

        feed().setSelection(0);
        app.run(100);
        // Position 2 is the invite row, right after the two headers, and clicking it puts the
        // team's join password on the clipboard.
        feed().performItemClick(null, 2, 0);
        ClipboardManager clipboard = app.top().getSystemService(ClipboardManager.class);
        assertEquals(team.getString("join_password"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anAdminChangesTheCoverThroughThePicker() throws Exception {
        String login = server.registerWithTeam("13800138502", "Captain", "Riverside");
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Riverside"), 10000));
        app.shown(R.id.iv_team_cover).performClick();
        // Clicking the cover opens a dialog, and its btn_one leads on to the image picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof BaseSelectImageActivity, 1000));
        app.shown(R.id.category_btn).performClick();
        File picture = File.createTempFile("cover", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // The first answer returns the picked file as the gallery result. The second, with no
        // data, answers the request that follows it.
        answer(new Intent().setData(Uri.fromFile(picture)));
        answer(null);

        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && firstTeam(login).getString("cover").startsWith(server.getBaseUrl()), 10000));
        // Exactly these three activities were started, in this order.
        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity", "BaseSelectImageActivity"), app.opened());
    }

    @Test
    public void aMemberOfTwoTeamsSwitchesFromTheMenuWhereTheCoverIsNotTheirsToChange() throws Exception {
        String other = server.registerWithTeam("13800138503", "Keeper", "Hilltop");
        String login = server.registerWithTeam("13800138504", "Captain", "Riverside");
        // The captain joins the other team with its password, so the side menu lists two teams.
        server.ask(session(login), "team/join", "join_password", firstTeam(other).getString("join_password"));
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Riverside"), 10000));

        app.shown(R.id.iv_menu).performClick();
        ListView menu = (ListView) app.top().findViewById(R.id.lv_team_list);
        assertEquals(2, menu.getCount());
        // Item 1 is the second team. After the captain's join it counts 2 players.
        menu.performItemClick(null, 1, 1);
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Hilltop")
                && shownText(R.id.tv_player_num).equals("2"), 10000));

        // Keeper is Hilltop's only admin: tapping its cover offers nothing.
        app.shown(R.id.iv_team_cover).performClick();
        app.run(200);
        // No dialog appears, and no picker activity is started.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity"), app.opened());
    }

    @Test
    public void playersWhoJoinByPasswordShowInTheFeed() throws Exception {
        String login = server.registerWithTeam("13800138505", "Captain", "Riverside");
        String password = firstTeam(login).getString("join_password");
        server.ask(session(server.register("13800138506", "Winger")), "team/join", "join_password", password);
        server.ask(session(server.register("13800138507", "Keeper")), "team/join", "join_password", password);
        app.login(login);
        app.launch();
        // Two list headers, the invite, no-match and share rows, two member rows and the footer.
        assertTrue(app.runUntil(() -> feed() != null && feed().getCount() == 8, 10000));
        feed().setSelection(7);
        assertTrue(app.runUntil(() -> AppDriver.visibleTexts(app.top())
                .containsAll(Arrays.asList("Keeper加入了球队", "Winger加入了球队")), 1000));
    }

    private ListView feed() {
        return app.top() == null ? null : (ListView) app.shown(R.id.lv);
    }

    /** The user's first team as team/lists answers it now. */
    private JSONObject firstTeam(String login) {
        // Asks the server on each call, so it sees changes made through the app, such as a new
        // cover.
        return new JSONArray(server.ask(session(login), "team/lists", "type", 1)).getJSONObject(0);
    }

    private static String session(String login) {
        return new JSONObject(login).getString("session_id");
    }

    /** Answers the picker's pending request as the gallery or the crop does. */
    private void answer(Intent result) {
        ShadowActivity screen = shadowOf(app.top());
        // Takes the next intent started for a result, so successive calls answer the requests in
        // the order they were made.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    private String shownText(int id) {
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
