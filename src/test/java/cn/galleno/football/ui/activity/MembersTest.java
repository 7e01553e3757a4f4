/*
 * Three tests each start with launchAsCaptain, which registers a captain with one or more teams,
 * stores the session and first team id in fields, and opens the app on that team's home. The
 * members test adds three joined users and one admin through the server. It then drives the member
 * list, a card, the management screen and the role picker, and closed hands each finished
 * management screen's result to the list by hand. The other tests reorder the side menu with a
 * simulated drag and switch a team's match notice off in settings. Server state is read back
 * through ask and member, both using the stored session.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A team's members from the team home (their list, their cards, managing them), the order of the
 * user's teams and a team's notice settings, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersTest extends JobTest {

    /**
     * Set by launchAsCaptain; ask and member use it for every server call, so a test must launch
     * first.
     */
    private String session;
    /**
     * The first team from team/lists, read before any other team is created.
     */
    private String teamId;

    @Test
    public void anAdminOpensACardMakesAnAdminIsRefusedAFourthAndRemovesAMember() throws Exception {
        launchAsCaptain("13800138501", "Riverside");
        String password = new JSONArray(ask("team/lists", "type", 1)).getJSONObject(0).getString("join_password");
        String[] nicks = {"Winger", "Back", "Stopper"};
        for (int i = 0; i < nicks.length; i++) {
            // Each number is the shared prefix plus 2, 3 or 4, one per nick.
            String login = server.register("1380013850" + (2 + i), nicks[i]);
            server.ask(new JSONObject(login).getString("session_id"), "team/join", "join_password", password);
        }
        // Stopper becomes an admin before the list opens, so with the captain Winger is the third
        // admin and Back would be a fourth.
        ask("team/set_member", "t_id", teamId, "target_uid", member("Stopper").getString("u_id"), "is_admin", 1);
        app.shown(R.id.player).performClick();
        // Four rows: the captain and the three joined users.
        assertTrue(app.runUntil(() -> app.top() instanceof MemberListActivity && list().getChildCount() == 4,
                10000));
        // Kept so that each wait can tell when a screen opened from the list has closed again.
        Activity memberList = app.top();

        // A member's avatar opens their card.
        row("Winger").findViewById(R.id.iv_head).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MemberCardActivity
                && shownText(R.id.tv_name).equals("Winger"), 10000));
        // Finishing the card and waiting for the list restores the state that makeAdmin and row
        // expect.
        app.top().finish();
        assertTrue(app.runUntil(() -> app.top() == memberList, 1000));

        // A third admin is taken; a fourth is refused with the server's message.
        Activity manage = makeAdmin("Winger");
        // tv_finish saves the role, and closed then waits for the list and delivers the screen's
        // result to it.
        app.shown(R.id.tv_finish).performClick();
        closed(manage, memberList);
        assertEquals("1", member("Winger").getString("is_admin"));
        manage = makeAdmin("Back");
        app.shown(R.id.tv_finish).performClick();
        // The refusal arrives as a toast from the server's answer; after a short run the
        // management screen must still be on top, so nothing closed.
        assertTrue(app.runUntil(() -> "球队管理员不能超过三人".equals(ShadowToast.getTextOfLatestToast()),
                10000));
        app.run(200);
        assertTrue(app.top() == manage);

        // Removing the member closes the screen, and the list reloads without them.
        app.shown(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // The deletion's result is delivered like a save, and the list then reloads to three rows
        // while the server no longer lists Back.
        closed(manage, memberList);
        assertTrue(app.runUntil(() -> list().getChildCount() == 3, 10000));
        assertNull(member("Back"));
    }

    @Test
    public void sortingTwoTeamsReordersTheSideMenu() throws Exception {
        // Hilltop is created after Riverside, so both the side menu and team/lists start in that
        // order.
        launchAsCaptain("13800138511", "Riverside", "Hilltop");
        assertEquals(Arrays.asList("Riverside", "Hilltop"), menuTeams());
        // The side menu's sort button.
        app.top().findViewById(R.id.tv_edit).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SortTeamActivity, 1000));

        // Hilltop is picked up and dropped on the first row.
        ListView sort = (ListView) app.shown(R.id.lv_sort_team);
        // The long click on row 1, Hilltop, starts the drag that the events below complete.
        sort.getOnItemLongClickListener().onItemLongClick(sort, sort.getChildAt(1), 1, 1);
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED}) {
            // All three events carry y 1, near the top of the list, so the drop lands on the first
            // row.
            sort.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setY(1).build());
        }
        app.run(100);
        // The four texts from index 4 are expected to be the two rows' names and member counts,
        // with Hilltop now first.
        assertEquals(Arrays.asList("Hilltop", "1人", "Riverside", "1人"),
                AppDriver.visibleTexts(app.top()).subList(4, 8));
        // tv_sort_finish saves the order; both the side menu and the server's team/lists must then
        // put Hilltop first.
        app.shown(R.id.tv_sort_finish).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && menuTeams().equals(Arrays.asList("Hilltop", "Riverside")), 10000));
        assertEquals("Hilltop", new JSONArray(ask("team/lists", "type", 1)).getJSONObject(0).getString("full_name"));
    }

    @Test
    public void aTeamsMatchNoticeSwitchReachesTheServer() throws Exception {
        launchAsCaptain("13800138521", "Riverside");
        app.shown(R.id.tab_me).performClick();
        assertTrue(app.runUntil(() -> app.shown(R.id.tab_set) != null, 10000));
        app.shown(R.id.tab_set).performClick();
        // The single child of my_team is the captain's one team, and tapping it opens that team's
        // settings.
        assertTrue(app.runUntil(() -> app.top() instanceof SettingActivity
                && ((ViewGroup) app.top().findViewById(R.id.my_team)).getChildCount() == 1, 10000));
        ((ViewGroup) app.top().findViewById(R.id.my_team)).getChildAt(0).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SettingTeamActivity
                && shownText(R.id.tv_team_name).equals("Riverside"), 10000));

        // Tapping iv_game_publish is expected to turn match_notice off, polled on team/show until
        // it reads "0".
        app.shown(R.id.iv_game_publish).performClick();
        assertTrue(app.runUntil(() -> new JSONObject(ask("team/show", "t_id", teamId)).getString("match_notice")
                .equals("0"), 10000));
        // moment_notice stays "1", so the switch changed only the match setting.
        assertEquals("1", new JSONObject(ask("team/show", "t_id", teamId)).getString("moment_notice"));
    }

    /** Logs in a new user with teams of the names and starts the app on the first one's home. */
    private void launchAsCaptain(String phone, String teamName, String... otherTeams) throws Exception {
        String login = server.registerWithTeam(phone, "Captain", teamName);
        session = new JSONObject(login).getString("session_id");
        teamId = new JSONArray(ask("team/lists", "type", 1)).getJSONObject(0).getString("t_id");
        // Extra teams are created after teamId is read, so teamId stays the first team.
        for (String other : otherTeams) {
            ask("team/create", "full_name", other);
        }
        app.login(login);
        app.launch();
        // Waits for both the team's name and the player entry, which the members test taps
        // straight after.
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals(teamName) && app.shown(R.id.player) != null,
                10000));
    }

    /** Opens the member's management screen from the member list and picks the admin right. */
    private Activity makeAdmin(String nick) {
        // row throws unless the nick is on a shown row, and the click passes that row's list
        // position.
        View row = row(nick);
        list().performItemClick(row, list().getPositionForView(row), 0);
        assertTrue(app.runUntil(() -> app.top() instanceof ManageMemberActivity, 1000));
        Activity manage = app.top();
        app.shown(R.id.tv_auth).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SelectListActivity, 1000));
        ListView choices = (ListView) app.shown(R.id.lv);
        // Clicks each laid-out choice whose label is the admin label; choosing it returns to the
        // management screen.
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView choice = (TextView) choices.getChildAt(i).findViewById(R.id.tv_content);
            if (choice.getText().toString().equals("管理员")) {
                choices.performItemClick(choices.getChildAt(i), i, 0);
            }
        }
        assertTrue(app.runUntil(() -> app.top() == manage, 1000));
        return manage;
    }

    /** Waits for the management screen to close and, as Android does, hands its result to the list. */
    private void closed(Activity manage, Activity memberList) {
        assertTrue(app.runUntil(() -> app.top() == memberList, 10000));
        // The finished screen's own intent is the one it was started with, so receiveResult can
        // match it to the list's request along with the result code and data.
        shadowOf(memberList).receiveResult(manage.getIntent(), shadowOf(manage).getResultCode(),
                shadowOf(manage).getResultIntent());
    }

    private ListView list() {
        return (ListView) app.top().findViewById(R.id.lv);
    }

    /** The shown row of the member list with the nick. */
    private View row(String nick) {
        // Only attached child rows are searched, so the nick must be on screen; otherwise the
        // AssertionError names it.
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(nick)) {
                return row;
            }
        }
        throw new AssertionError("no row " + nick);
    }

    /** The member of the team with the nick, as the server lists them; null when not a member. */
    private JSONObject member(String nick) {
        // Fetched from the server on each call, so every lookup sees the state after the last
        // action.
        JSONArray members = new JSONArray(ask("team/members", "t_id", teamId));
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("nick").equals(nick)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** The team names of the side menu, in order. */
    private List<String> menuTeams() {
        List<String> names = new ArrayList<>();
        ListView menu = (ListView) app.top().findViewById(R.id.lv_team_list);
        // Reads adapter items rather than views, so it covers every team even when rows are not
        // laid out; each item is the team's JSONObject.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            names.add(((JSONObject) menu.getAdapter().getItem(i)).getString("full_name"));
        }
        return names;
    }

    /**
     * Uses the session launchAsCaptain stored, so it only works after a launch.
     */
    private String ask(String path, Object... params) {
        return server.ask(session, path, params);
    }

    private String shownText(int id) {
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
