/*
 * Drives the app through Robolectric against a server seeded in prepare. That setup registers a
 * captain with a team and creates one training for tomorrow evening, whose id every test reads.
 * The first test has a new member answer on the team home card, then change the answer twice on
 * the match detail, and checks both the server's sign-up lists and the detail's counters. The
 * second has the captain edit the note and the day, then cancel. The helpers read the team, the
 * match and shown texts back through the captain's session, so each assertion compares the screen
 * with what the server stored.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.model.teamhome.TeamHomeAdapter;

import java.util.Calendar;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Answering a training's call-up from the team card and the match detail, and an admin editing
 * and cancelling it, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchSignUpTest extends JobTest {

    /**
     * The captain's login response as a JSON string; session extracts its session id for every
     * server call made as the captain.
     */
    private String captain;
    /**
     * Id returned by match/create in prepare; the sign-up, show and info calls all target this one
     * match.
     */
    private String matchId;
    /** Tomorrow at 20:00, in seconds. */
    private long time;

    @Before
    public void prepare() throws Exception {
        // A training at court 2 with kit colour 3, which is also the id of another court.
        captain = server.registerWithTeam("13800138601", "Captain", "Riverside");
        // Calendar.getInstance uses the default time zone, so tomorrow and the 20:00 hour are
        // local, the same zone String.format uses for the expected time in the second test.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 20);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        // MILLISECOND is never reset, but dividing by 1000 truncates the leftover milliseconds, so
        // time holds whole seconds of 20:00:00.
        time = tomorrow.getTimeInMillis() / 1000;
        // The server answers with a JSON object whose match_id becomes the match every test
        // touches.
        matchId = new JSONObject(server.ask(session(captain), "match/create", "t_id", team().getString("t_id"),
                "match_type_id", 3, "match_time", time, "court_id", 2, "clothes_color_id", 3,
                "remarks", "Bring water")).getString("match_id");
    }

    @Test
    public void aMemberAnswersOnTheCardThenSignsUpAndTurnsAbsentOnTheDetail() throws Exception {
        // Registered without a team and then joined with the team's join password, so the member
        // has given no answer when the app opens.
        String login = server.register("13800138602", "Winger");
        server.ask(session(login), "team/join", "join_password", team().getString("join_password"));
        // The captain's own sign-up is the single sign_info entry the final assertions count.
        server.ask(session(captain), "match/sign_up", "match_id", matchId, "type", 1);
        app.login(login);
        app.launch();
        // The boolean from runUntil is asserted, so a condition never met within the limit fails
        // the test.
        assertTrue(app.runUntil(() -> app.shown(R.id.lv) != null, 10000));
        ListView feed = (ListView) app.shown(R.id.lv);
        // Each match-type row is selected in turn, so the last one stays selected and its card is
        // laid out where tv_applied can be found; with no match row the wait below fails.
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getAdapter().getItemViewType(i) == TeamHomeAdapter.TYPE_MATCH) {
                feed.setSelection(i);
            }
        }
        assertTrue(app.runUntil(() -> "立即报名".equals(shownText(R.id.tv_applied)), 10000));
        app.shown(R.id.tv_applied).performClick();
        // The card's button opened this dialog; bt_undetermined records the tbd answer that the
        // card's label then shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_undetermined).performClick();
        assertTrue(app.runUntil(() -> "待定中".equals(shownText(R.id.tv_applied)), 10000));

        // Any view inside the card gives its list position through getPositionForView, which
        // performItemClick needs to open that match's detail.
        View card = app.shown(R.id.tv_ground);
        feed.performItemClick(card, feed.getPositionForView(card), 0);
        // The detail must open already showing the answer given on the card, so it reflects the
        // server's state rather than a fresh default.
        assertTrue(app.runUntil(() -> app.top() instanceof MatchDetailActivity
                && "待定中".equals(shownText(R.id.bt_undetermined)), 10000));
        app.shown(R.id.bt_apply).performClick();
        assertTrue(app.runUntil(() -> "已报名".equals(shownText(R.id.bt_apply_bottom)), 10000));
        // The bottom button, now in the signed-up state, opens a dialog whose first button turns
        // the answer into absent.
        app.shown(R.id.bt_apply_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        assertTrue(app.runUntil(() -> "遗憾缺席".equals(shownText(R.id.bt_apply_bottom)), 10000));

        // Read back as the member: they appear only under absence, since signing up and then
        // turning absent replaced the earlier tbd answer.
        JSONObject info = new JSONObject(server.ask(session(login), "match/get_sign_up_info", "match_id", matchId));
        assertEquals(1, info.getJSONArray("absence_info").length());
        assertEquals("Winger", info.getJSONArray("absence_info").getJSONObject(0).getString("nick"));
        assertEquals(0, info.getJSONArray("tbd_info").length());
        assertEquals(1, info.getJSONArray("sign_info").length());
        // The detail's counters must agree with the server: one absent and zero tbd.
        assertEquals("1", shownText(R.id.tv_num_absent));
        assertEquals("0", shownText(R.id.tv_num_undetermined));
        assertTrue(AppDriver.visibleTexts(app.top()).contains("Winger"));
    }

    @Test
    public void anAdminEditsTheNoteAndTimeKeepingTheCourtThenCancelsTheMatch() throws Exception {
        app.login(captain);
        app.launch();
        // The match entry on the home opens MatchListActivity; row 0 is the single match prepare
        // created.
        assertTrue(app.runUntil(() -> app.shown(R.id.match) != null, 10000));
        app.shown(R.id.match).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MatchListActivity && list().getCount() > 0, 10000));
        list().performItemClick(null, 0, 0);
        openEditor();

        // A note over 140 characters is refused before anything is sent.
        EditText note = (EditText) app.shown(R.id.et_note);
        // new char[141] holds 141 NUL characters, and replacing them with 'x' gives a
        // 141-character note, one over the limit the toast names.
        note.setText(new String(new char[141]).replace('\0', 'x'));
        app.shown(R.id.tv_finish).performClick();
        // After a short run the editor must still be on top and the server's remarks unchanged,
        // showing the save stopped before any request.
        app.run(200);
        assertEquals("备注内容不能超过140个字符", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof UpdateMatchActivity);
        assertEquals("Bring water", show().getString("remarks"));

        note.setText("Bring boots");
        app.shown(R.id.iv_time_go).performClick();
        // The time picker is a popup window; child 1 of its content holds the pickers and child 0
        // is a bar whose second child confirms.
        ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        NumberPicker day = (NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(0);
        // The first picker in that row is treated as the day, so raising it by one moves the match
        // one day later, as later expects.
        day.setValue(day.getValue() + 1);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        app.shown(R.id.tv_finish).performClick();
        // 24 * 3600 = 86400 seconds, the original time plus one day.
        long later = time + 24 * 3600;
        assertTrue(app.runUntil(() -> app.top() instanceof MatchDetailActivity
                && "Bring boots".equals(shownText(R.id.tv_mark)), 10000));
        // %tm is the two-digit month, %te the day without padding, %ta the short weekday and %tR
        // the 24-hour time, all from the one argument through %<; later * 1000 turns seconds back
        // into milliseconds.
        assertEquals(String.format("%tm月%<te日 %<ta %<tR", later * 1000), shownText(R.id.tv_time));
        // Court 2's name is still shown and match/show still returns court_id 2, so saving the
        // note and time left the court as it was.
        assertEquals("科技园五人制球场", shownText(R.id.tv_field));
        assertEquals("2", show().getString("court_id"));
        assertEquals(later, show().getLong("match_time"));

        // Opens the editor again from the detail that the save returned to.
        openEditor();
        app.shown(R.id.btn_cancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling returns to an empty match list, and match/lists on the server answers an
        // empty JSON array.
        assertTrue(app.runUntil(() -> app.top() instanceof MatchListActivity && list().getCount() == 0, 10000));
        assertEquals("[]", server.ask(session(captain), "match/lists", "t_id", team().getString("t_id")));
    }

    /** Opens the editor from the admin menu of the match detail on top. */
    private void openEditor() {
        // iv_more is only awaited on the detail, since the editor is reached through the dialog it
        // opens.
        assertTrue(app.runUntil(() -> app.top() instanceof MatchDetailActivity && app.shown(R.id.iv_more) != null,
                10000));
        app.shown(R.id.iv_more).performClick();
        // The menu dialog's first button opens UpdateMatchActivity, and the wait for a non-empty
        // note ensures the editor has loaded the match before any field is changed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof UpdateMatchActivity
                && ((TextView) app.shown(R.id.et_note)).getText().length() > 0, 10000));
    }

    /**
     * Looked up on whichever activity is on top at each call, so it follows the screen changes.
     */
    private ListView list() {
        return (ListView) app.top().findViewById(R.id.lv);
    }

    /**
     * Fetched fresh on each call, so assertions see the server's state after the last save.
     */
    private JSONObject show() throws Exception {
        return new JSONObject(server.ask(session(captain), "match/show", "match_id", matchId));
    }

    /**
     * The captain belongs to one team, so the first entry of team/lists is the team of the match.
     */
    private JSONObject team() throws Exception {
        return new JSONArray(server.ask(session(captain), "team/lists")).getJSONObject(0);
    }

    /**
     * Null when the view is absent or not a TextView, so comparisons put the literal first to
     * avoid a NullPointerException.
     */
    private String shownText(int id) {
        View view = app.shown(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /**
     * login is the JSON text that registration returned.
     */
    private static String session(String login) {
        return new JSONObject(login).getString("session_id");
    }
}
