/*
 * Checks editing and leaving teams through the settings screens. openTeamSettings goes from the
 * team tab through the Me tab and SettingActivity into SettingTeamActivity for the named team.
 * leave() confirms the quit or dissolve dialog, and backToTeamTab() presses back until
 * MainActivity is on top. tapText() with find() clicks a shown text or its nearest clickable
 * parent, and its boolean result also serves as a wait condition. Server answers read afterwards
 * confirm what the app sent.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing a team from its settings, quitting one team and dissolving another, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTeamTest extends JobTest {

    @Test
    public void anEmptyNameIsRefusedThenTheAdminsEditReachesTheTeamTab() throws Exception {
        String login = server.registerWithTeam("13800138601", "Captain", "Old Name", "region_id", 440305,
                "create_year", 2015);
        String session = new JSONObject(login).getString("session_id");
        app.login(login);
        app.launch();
        openTeamSettings("Old Name");
        app.shown(R.id.iv_logo).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof UpdateTeamActivity
                && shownText(R.id.tv_team_location).equals("广东省 深圳市 南山区"), 10000));
        // The form is kept so that a refused save can be shown to leave it on top, and so the tag
        // picker's result can be delivered to it later.
        Activity form = app.top();

        EditText name = (EditText) app.shown(R.id.et_team_name);
        name.setText("");
        // With an empty name, finishing is refused with a toast and the screen stays.
        app.shown(R.id.tv_finish).performClick();
        app.run(200);
        assertEquals("球队名不能为空且长度不超过20", ShadowToast.getTextOfLatestToast());
        assertSame(form, app.top());

        name.setText("New Name");
        app.shown(R.id.layout_location_go).performClick();
        tapRow("广东省");
        tapRow("深圳市");
        tapRow("福田区");
        app.shown(R.id.layout_label_go).performClick();
        // tapText inside the wait both waits for the tag to appear and taps it.
        assertTrue(app.runUntil(() -> app.top() instanceof SelectTagActivity && tapText("技术流"), 1000));
        Activity picker = app.top();
        app.shown(R.id.tv_select_tag_finish).performClick();
        // The picker's result code and data are handed to the form through its shadow, which is
        // how the form's result handler receives the chosen tag.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertTrue(app.runUntil(() -> app.top() == form && AppDriver.visibleTexts(form).contains("技术流"), 1000));
        app.shown(R.id.tv_finish).performClick();

        assertTrue(app.runUntil(() -> app.top() instanceof SettingTeamActivity, 10000));
        backToTeamTab();
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("New Name"), 10000));
        String tid = new JSONArray(server.ask(session, "team/lists")).getJSONObject(0).getString("t_id");
        JSONObject team = new JSONObject(server.ask(session, "team/show", "t_id", tid));
        assertEquals("New Name", team.getString("full_name"));
        // The expected zone differs from the region registered with, so it shows the location
        // picked in the form was saved.
        assertEquals("440304", team.getString("zone_id"));
        assertEquals("技术流", team.getJSONArray("tags").getJSONObject(0).getString("tag"));
        // The founding year goes back as the number, not as the label "2015年".
        assertEquals("2015", team.getString("create_year"));
    }

    @Test
    public void aMemberQuitsToTheOtherTeamThenDissolvesItBackToTheGuide() throws Exception {
        String owner = new JSONObject(server.registerWithTeam("13800138602", "Owner", "Beta")).getString("session_id");
        String password = new JSONArray(server.ask(owner, "team/lists")).getJSONObject(0).getString("join_password");
        String login = server.register("13800138603", "Winger");
        String session = new JSONObject(login).getString("session_id");
        server.ask(session, "team/join", "join_password", password);
        // The winger is in Beta by joining and in Alpha by creating it, so after quitting Beta the
        // tab falls back to Alpha.
        server.ask(session, "team/create", "full_name", "Alpha", "region_id", 440305);
        app.login(login);
        app.launch();

        openTeamSettings("Beta");
        leave("退出球队");
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Alpha"), 10000));
        assertEquals(1, new JSONArray(server.ask(session, "team/lists")).length());

        openTeamSettings("Alpha");
        leave("解散球队");
        assertTrue(app.runUntil(() -> app.shown(R.id.bt_create_team) != null, 10000));
        // After dissolving, the user's list is empty. Beta keeps only its owner as a member, since
        // the winger quit.
        assertEquals("[]", server.ask(session, "team/lists"));
        assertEquals(1, new JSONArray(server.ask(owner, "team/lists")).getJSONObject(0).getInt("member_count"));
    }

    /** From the team tab with the team shown, opens its settings through the Me tab and the settings. */
    private void openTeamSettings(String team) {
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && shownText(R.id.tv_title).equals(team), 10000));
        app.shown(R.id.tab_me).performClick();
        assertTrue(app.runUntil(() -> app.shown(R.id.tab_set) != null, 10000));
        app.shown(R.id.tab_set).performClick();
        // tapText finds the team's row in the settings by its name and taps it.
        assertTrue(app.runUntil(() -> app.top() instanceof SettingActivity && tapText(team), 10000));
        assertTrue(app.runUntil(() -> app.top() instanceof SettingTeamActivity
                && shownText(R.id.tv_team_name).equals(team), 10000));
    }

    /** Quits or dissolves the team of the settings on top, confirms, and goes back to the team tab. */
    private void leave(String button) {
        assertEquals(button, shownText(R.id.btn_quit_team));
        app.shown(R.id.btn_quit_team).performClick();
        // The positive button of the confirm dialog carries out the quit or the dissolve.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SettingActivity, 10000));
        backToTeamTab();
    }

    private void backToTeamTab() {
        // Back is pressed until the main screen is on top, whatever number of screens the flow
        // left open.
        while (!(app.top() instanceof MainActivity)) {
            app.top().onBackPressed();
            app.run(100);
        }
        // The team tab is clicked because the main screen was left on the Me tab when the settings
        // were opened.
        app.shown(R.id.tab_team).performClick();
    }

    /** Taps the shown text, or the row that holds it; tells whether there was one. */
    private boolean tapText(String text) {
        View view = find(app.top().getWindow().getDecorView(), text);
        // Climbs to the nearest clickable ancestor, so a label inside a row clicks the row. The
        // view is null when no ancestor is clickable.
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // Returns performClick's own result, which is false when the view has no click listener.
        return view != null && view.performClick();
    }

    private static View find(View view, String text) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // Searches depth first with children in order, and the first match wins, so of two equal
        // texts the earlier one in the tree is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String shownText(int id) {
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
