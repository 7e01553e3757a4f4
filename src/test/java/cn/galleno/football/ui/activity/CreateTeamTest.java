/*
 * Runs the team-creation form under Robolectric against the JobTest server. openForm registers a
 * user without a team, opens the form from the team tab, and stores the session and the form for
 * the other helpers. The first test fills every field through picker screens, passing each result
 * back with answer, and then reads the created team from the server. The second checks that an
 * empty name is refused.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import java.util.Calendar;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating a team from the team tab of a user without one, through the form's pickers, against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest extends JobTest {

    /**
     * The new user's session is set by openForm and used for every direct server call.
     */
    private String session;
    /**
     * The form activity is captured by openForm so answer can deliver picker results to it.
     */
    private Activity form;

    @Before
    public void prepare() throws Exception {
        // The default logo is written to external storage before it is uploaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aTeamFilledInThroughThePickersBecomesTheCurrentTeam() throws Exception {
        // Each test uses its own phone number, so every test registers a fresh user.
        openForm("13800138031");
        ((EditText) app.shown(R.id.et_team_name)).setText("Harbour FC");

        app.shown(R.id.iv_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        // The first dialog button leads to the default logo picker.
        assertTrue(app.runUntil(() -> app.top() instanceof SelectDefaultLogoActivity, 1000));
        answer(() -> app.shown(R.id.iv_logo7).performClick());

        app.shown(R.id.iv_address_go).performClick();
        // The address is chosen province, city and district in turn, and the server stores the
        // district as zone_id, checked below.
        tapRow("广东省");
        tapRow("深圳市");
        tapRow("南山区");
        app.shown(R.id.iv_nature_go).performClick();
        tapRow("公司球队");
        app.shown(R.id.iv_leading_go).performClick();
        tapRow("7人制");

        app.shown(R.id.iv_location_go).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SelectGroundActivity, 1000));
        app.run(100);
        ((EditText) app.shown(R.id.et_search)).setText("科技园");
        ListView courts = (ListView) app.shown(R.id.lv);
        // The search must narrow the list to a single court before row 0 is chosen.
        assertTrue(app.runUntil(() -> courts.getCount() == 1, 10000));
        answer(() -> courts.performItemClick(null, 0, 0));

        app.shown(R.id.iv_color_go).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SelectClothesActivity, 1000));
        app.shown(R.id.cv_2).performClick();
        app.shown(R.id.cv_9).performClick();
        // The colours are tapped in the order 2 then 9, which is stored as "2,9".
        answer(() -> app.shown(R.id.tv_finish).performClick());

        app.shown(R.id.iv_establish_go).performClick();
        // The founding year is three before the current calendar year, so a year Y selects the row
        // Y−3 followed by 年.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 3;
        assertTrue(app.runUntil(() -> app.top() instanceof SelectYearActivity, 1000));
        answer(() -> tapRow(year + "年"));

        assertEquals("广东省 深圳市 南山区", shownText(R.id.tv_address));
        assertEquals("公司球队", shownText(R.id.tv_nature));
        assertEquals("7人制", shownText(R.id.tv_leading));
        assertEquals("科技园五人制球场", shownText(R.id.tv_location));
        assertEquals(year + "年", shownText(R.id.tv_establish_time));

        app.shown(R.id.tv_finish).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && shownText(R.id.tv_title).equals("Harbour FC"), 10000));

        String tid = new JSONArray(server.ask(session, "team/lists")).getJSONObject(0).getString("t_id");
        // The logo uploads after creation, so the check waits until logo_s is filled.
        assertTrue(app.runUntil(() -> !team(tid).getString("logo_s").isEmpty(), 10000));
        JSONObject team = team(tid);
        assertEquals("Harbour FC", team.getString("full_name"));
        assertEquals("440305", team.getString("zone_id"));
        assertEquals("公司球队", team.getString("team_type"));
        assertEquals("7人制", team.getString("match_system"));
        assertEquals("2", team.getString("court_id"));
        assertEquals("科技园五人制球场", team.getString("court_name"));
        assertEquals("2,9", team.getString("clothes_color_id"));
        assertEquals(String.valueOf(year), team.getString("create_year"));
        // The stored logo address begins with the server's base URL.
        assertTrue(team.getString("logo_s").startsWith(server.getBaseUrl()));
    }

    @Test
    public void anEmptyNameIsToldAndNoTeamIsCreated() throws Exception {
        openForm("13800138032");
        app.shown(R.id.tv_finish).performClick();
        app.run(200);
        // The empty name is refused with this toast, the form stays on top and the server lists no
        // team.
        assertEquals("球队名不能为空且长度不超过20", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof CreateTeamActivity);
        assertEquals("[]", server.ask(session, "team/lists"));
    }

    /** Launches logged in as a new user without a team and opens the form from the team tab. */
    private void openForm(String phone) throws Exception {
        String login = server.register(phone, "Captain");
        // The session is kept so the tests can call the server as this user.
        session = new JSONObject(login).getString("session_id");
        app.login(login);
        app.launch();
        // A user without a team sees the create-team button on the main screen.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.bt_create_team) != null,
                10000));
        app.shown(R.id.bt_create_team).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof CreateTeamActivity, 1000));
        form = app.top();
    }

    /** Makes the choice on the picker on top and, as Android does when it closes, hands its result to the form. */
    private void answer(Runnable choice) {
        // The picker is captured before the choice runs, because the choice may change which
        // activity is on top.
        Activity picker = app.top();
        choice.run();
        // The form gets the picker's own intent with its result code and result intent, as the
        // form would on return.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Only the form being on top again ends the step.
        assertTrue(app.runUntil(() -> app.top() == form, 1000));
    }

    private JSONObject team(String tid) {
        return new JSONObject(server.ask(session, "team/show", "t_id", tid));
    }

    private String shownText(int id) {
        // With no activity on top, or the view missing, the text reads as empty, so waits can poll
        // safely.
        View view = app.top() == null ? null : app.shown(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
