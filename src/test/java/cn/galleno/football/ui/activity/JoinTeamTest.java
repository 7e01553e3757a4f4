/*
 * Covers the team-joining paths for a user without a team: joining another user's team with its
 * six-digit password, entering and leaving the experience team, and a password refused first by
 * the form and then by the server. The team password is read from the server's team/lists answer
 * for the captain. Each path ends by checking the resulting screen and the list of activities
 * opened, so no extra screen may be started along the way.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.util.Arrays;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Starting without a team: joining one by its password, trying the experience team and leaving it,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinTeamTest extends JobTest {

    @Test
    public void aSecondUserJoinsATeamByItsPasswordAndOpensItsInfo() throws Exception {
        // The captain registers with a team but is never logged into the app; only the session is
        // kept.
        String captain = new JSONObject(server.registerWithTeam("13800138401", "Captain", "Riverside"))
                .getString("session_id");
        // The captain's first team in type 1 listing gives the password to join with.
        String password = new JSONArray(server.ask(captain, "team/lists", "type", 1)).getJSONObject(0)
                .getString("join_password");
        openJoinScreen("13800138402");
        type(R.id.et_add_team_pwd, password);
        app.shown(R.id.bt_add_team).performClick();

        // Landing on the main screen with Riverside as title shows the join took effect.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && shownText(R.id.tv_title).equals("Riverside"), 10000));
        // A real member gets the menu view, which the experience team does not show.
        assertNotNull(app.shown(R.id.iv_menu));
        // Splash, main, join: joining returns to the existing main screen instead of opening a new
        // one.
        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity", "JoinTeamActivity"), app.opened());

        // The team's info area opens its info page, with both members.
        app.shown(R.id.layout_info).performClick();
        // The count 2 is the captain and the new member.
        assertTrue(app.runUntil(() -> app.top() instanceof TeamMsgActivity
                && shownText(R.id.tv_member_count).equals("成员  (2)"), 10000));
        assertEquals("Riverside", shownText(R.id.tv_team_name));
    }

    @Test
    public void theExperienceTeamIsTriedAndLeftWithTheBackButton() throws Exception {
        // This user has no team, so the main screen offers the experience team.
        app.login(server.register("13800138403", "Rookie"));
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && app.shown(R.id.tv_enter_experience) != null, 10000));
        app.shown(R.id.tv_enter_experience).performClick();

        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("绿茵体验队"), 10000));
        // No menu view while only trying the experience team.
        assertNull(app.shown(R.id.iv_menu));
        // Back leaves the experience team and shows the no-team screen again.
        app.shown(R.id.iv_back).performClick();

        assertTrue(app.runUntil(() -> app.shown(R.id.tv_enter_experience) != null, 10000));
        assertNull(app.shown(R.id.tv_title));
        // Trying the experience team opens no other activity.
        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity"), app.opened());
    }

    @Test
    public void aMalformedOrWrongPasswordIsToldAndNothingChanges() throws Exception {
        openJoinScreen("13800138404");
        // Five digits are refused by the form with the six-digit rule, so the short wait suffices.
        type(R.id.et_add_team_pwd, "12345");
        app.shown(R.id.bt_add_team).performClick();
        assertTrue(app.runUntil(() -> "密码必须为6位数字".equals(ShadowToast.getTextOfLatestToast()), 1000));

        // Six digits pass the form but match no team, so the refusal comes from the server, with a
        // longer wait.
        type(R.id.et_add_team_pwd, "000000");
        app.shown(R.id.bt_add_team).performClick();
        assertTrue(app.runUntil(() -> "输入的密码无效".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The short run gives any wrong screen change time to happen before checking the join
        // screen stays.
        app.run(200);
        assertTrue(app.top() instanceof JoinTeamActivity);

        app.shown(R.id.iv_back).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 1000));
        // Still without a team, the main screen offers creating one.
        assertNotNull(app.shown(R.id.bt_create_team));
    }

    /** Logs a new user without a team in, starts the app and opens the join screen from the team guide. */
    private void openJoinScreen(String phone) throws Exception {
        // A user registered without a team, so the launch stops at the team guide.
        app.login(server.register(phone, "Rookie"));
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.bt_add_team) != null,
                10000));
        app.shown(R.id.bt_add_team).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof JoinTeamActivity, 1000));
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int id, String text) {
        ((EditText) app.shown(id)).setText(text);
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
