/*
 * Creates matches through CreateMatchActivity under Robolectric against the JobTest server, then
 * checks what the server stored. The first test opens the form from the team home and fills the
 * match tab through the rival, time, ground and clothes pickers. It adds a notice to one member
 * and compares the stored match field by field. The second opens the form the way the chat does
 * and checks that a training needs a time and ends up as a card in the team chat. shownTime
 * formats the server's seconds as the form shows them, so both sides compare as strings.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.ui.fragment.MatchFormalFragment;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating a match or a training through the creation screen and its pickers, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateMatchTest extends JobTest {

    /**
     * A match against a team played a week ago is created from the team home, with every field
     * chosen, and one member is notified.
     */
    @Test
    public void aMatchAgainstAPastRivalIsCreatedFromTheTeamHomeWithAnSmsNotice() throws Exception {
        String rival = server.registerWithTeam("13800138141", "Keeper", "Hilltop");
        // The team colours "2,9" matter later, because choosing the second colour must store 9.
        String login = server.registerWithTeam("13800138142", "Captain", "Riverside", "clothes_color_id", "2,9");
        JSONObject team = firstTeam(login);
        // A mate joins so the notice dialog lists exactly one member, which gives "(1/1)".
        server.ask(session(server.register("13800138143", "Mate")), "team/join",
                "join_password", team.getString("join_password"));
        String rivalId = firstTeam(rival).getString("t_id");
        // A match against the rival seven days back, at minus 7 × 86400 s, puts the rival into the
        // history picker.
        ask(login, "match/create", "t_id", team.getString("t_id"), "match_type_id", 1,
                "match_time", System.currentTimeMillis() / 1000 - 7 * 86400, "battle_t_id", rivalId, "court_id", 1);
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && AppDriver.visibleTexts(app.top()).contains("Riverside"), 10000));
        // The home screen is kept so its list can be checked after the form has gone.
        Activity home = app.top();
        // The no-match row, below the team's header rows.
        ((ListView) app.shown(R.id.lv)).setSelection(3);
        app.run(100);
        // The add button is on the no-match row selected above.
        app.shown(R.id.iv_add).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof CreateMatchActivity, 1000));
        app.run(100);
        // The tab whose tag is 1 is chosen, and later fields are reached through formal().
        app.shown(R.id.tab_title).findViewWithTag(1).performClick();
        app.run(100);

        app.shown(R.id.tv_create).performClick();
        app.run(100);
        // Creating before a rival is chosen must stop at this toast.
        assertEquals("请选择对手！", ShadowToast.getTextOfLatestToast());

        formal(R.id.iv_rival_go).performClick();
        // Only the first row is tapped; the rival's name is just awaited.
        pickRow(SelectHistoryRivalActivity.class, "Hilltop");
        formal(R.id.iv_time_go).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        pickTime(picker.getWindow().getDecorView());
        // The time dialog's positive button stores the wheels set by pickTime.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
        String time = text(formal(R.id.tv_time));
        assertTrue(time.endsWith("19:30"));
        formal(R.id.iv_address_go).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SelectHistoryGroundActivity, 1000));
        ((EditText) app.shown(R.id.et_search)).setText("科技园");
        // After the search the first row must be the court that is stored with court_id 2.
        pickRow(SelectHistoryGroundActivity.class, "科技园五人制球场");
        formal(R.id.iv_clothes_go).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SelectTeamClothesActivity, 1000));
        // The second of the team's colours "2,9" is chosen, so 9 is stored.
        app.shown(R.id.iv_two).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof CreateMatchActivity, 1000));
        formal(R.id.iv_clothes_rival_go).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof SelectRivalClothesActivity, 1000));
        // Rival colour view 14 gives the stored battle colour 14.
        app.shown(R.id.cv_14).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof CreateMatchActivity, 1000));
        ((EditText) formal(R.id.et_match_name)).setText("Spring Cup");
        ((EditText) formal(R.id.et_note)).setText("Bring bibs");

        app.shown(R.id.layout_message).performClick();
        Dialog members = ShadowDialog.getLatestDialog();
        // The dialog's message balance comes from the server and must read 100 before a member is
        // picked.
        assertTrue(app.runUntil(() -> text(members.findViewById(R.id.tv_msg_num)).equals("100条"), 10000));
        ((ViewGroup) members.findViewById(R.id.fl_member)).getChildAt(0).performClick();
        members.findViewById(R.id.btn_submit).performClick();
        // One of one members is selected for the notice.
        assertEquals("(1/1)", text(app.shown(R.id.tv_msg_count)));

        app.shown(R.id.tv_create).performClick();
        // The detail screen is checked through the list of opened screens.
        assertTrue(app.runUntil(() -> app.opened().contains("MatchDetailActivity"), 10000));
        JSONObject match = new JSONArray(ask(login, "match/lists", "t_id", team.getString("t_id"),
                "type", 1)).getJSONObject(0);
        // Expected values in order are the type, the rival, the name, the court 2, the own colour
        // 9, the rival colour 14, the note and the shown time.
        assertEquals(Arrays.asList("1", rivalId, "Spring Cup", "2", "9", "14", "Bring bibs", time),
                Arrays.asList(match.getString("match_type_id"), match.getString("battle_t_id"),
                        match.getString("event_name"), match.getString("court_id"), match.getString("clothes_color_id"),
                        match.getString("battle_clothes_color_id"), match.getString("remarks"),
                        shownTime(match)));
        // The balance drops from 100 to 99, one per notified member, while the kept home lists the
        // new match.
        assertTrue(app.runUntil(() -> AppDriver.visibleTexts(home).containsAll(Arrays.asList("Spring Cup", "Hilltop"))
                && new JSONObject(ask(login, "team/remaining_sms", "t_id", team.getString("t_id")))
                        .getString("remaining_count").equals("99"), 10000));
    }

    /**
     * A training opened as from the chat is refused without a time, and once created it is stored
     * as type 3 and posted to the chat as a card.
     */
    @Test
    public void aTrainingStartedFromTheChatNeedsATimeAndIsPostedThereAsAMatchCard() throws Exception {
        // The team's court name is later shown in the form as the default address.
        String login = server.registerWithTeam("13800138144", "Captain", "Riverside", "court_name", "Home Park");
        String teamId = firstTeam(login).getString("t_id");
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && AppDriver.visibleTexts(app.top()).contains("Riverside"), 10000));
        // As the chat's match button does.
        app.top().startActivity(new Intent(app.top(), CreateMatchActivity.class).putExtra(IntentKeys.FROM_CHAT, true));
        assertTrue(app.runUntil(() -> app.top() instanceof CreateMatchActivity, 1000));
        app.run(100);
        assertEquals("Home Park", text(app.shown(R.id.tv_address)));

        app.shown(R.id.tv_create).performClick();
        app.run(200);
        // The refused create leaves the form on top, and the server lists no type 4 entries.
        assertEquals("请选择时间！", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof CreateMatchActivity);
        assertEquals("[]", ask(login, "match/lists", "t_id", teamId, "type", 4));

        app.shown(R.id.iv_time_go).performClick();
        // Here the time picker is a popup window, unlike the dialog in the first test.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pickTime(popup);
        // Each button in the popup whose text equals the platform's OK string is clicked.
        for (View view : views(popup, Button.class)) {
            if (text(view).equals(popup.getContext().getString(android.R.string.ok))) {
                view.performClick();
            }
        }
        String time = text(app.shown(R.id.tv_time));
        assertTrue(time.endsWith("19:30"));
        app.shown(R.id.tv_create).performClick();
        // The form returns to the main screen, with no detail screen opened in between.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 10000));

        JSONObject match = new JSONArray(ask(login, "match/lists", "t_id", teamId, "type", 4))
                .getJSONObject(0);
        assertEquals(Arrays.asList("3", "Home Park", time),
                Arrays.asList(match.getString("match_type_id"), match.getString("court_name"), shownTime(match)));
        EMMessage card = Singletons.get(ChatManager.class).getConversation().getLastMessage();
        // The card's text is the match id itself, and its int attribute type is 1; when the
        // attribute is missing the default is 0.
        assertEquals(match.getString("match_id"), ((EMTextMessageBody) card.getBody()).getMessage());
        assertEquals(1, card.getIntAttribute("type", 0));
        // Exactly these three screens were opened, so no detail screen was started for a training.
        assertEquals(Arrays.asList("SplashScreenActivity", "MainActivity", "CreateMatchActivity"), app.opened());
    }

    /** Waits for the picker screen, taps the row that shows the text and waits for the form again. */
    private void pickRow(Class<? extends Activity> picker, String text) {
        // The text only delays the tap until the list has loaded; the first laid-out row is tapped
        // whatever it shows.
        assertTrue(app.runUntil(() -> picker.isInstance(app.top())
                && AppDriver.visibleTexts(app.top()).contains(text), 10000));
        ListView list = (ListView) app.shown(R.id.lv);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof CreateMatchActivity, 1000));
    }

    /** The view in the match tab of the creation screen on top, the training tab being beside it. */
    private View formal(int id) {
        // The first attached MatchFormalFragment is used; null comes back when there is none.
        for (Fragment page : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (page instanceof MatchFormalFragment) {
                return page.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Turns the picker's wheels to two days after its start at 19:30. */
    private static void pickTime(View picker) {
        // The first three number pickers in tree order are taken as the day, hour and minute
        // wheels.
        List<View> wheels = views(picker, NumberPicker.class);
        ((NumberPicker) wheels.get(0)).setValue(((NumberPicker) wheels.get(0)).getValue() + 2);
        ((NumberPicker) wheels.get(1)).setValue(19);
        ((NumberPicker) wheels.get(2)).setValue(30);
    }

    /** The match time as the forms show it. */
    private static String shownTime(JSONObject match) {
        // The time is given in seconds and multiplied by 1000 before formatting in the JVM's time
        // zone, so March 5 at 19:30 becomes "03月05日 19:30".
        return String.format("%tm月%<td日 %<tR", match.getLong("match_time") * 1000);
    }

    /**
     * Every view of the type is collected depth-first in child order, including the root itself.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The user's first team as team/lists answers it now. */
    private JSONObject firstTeam(String login) {
        return new JSONArray(ask(login, "team/lists", "type", 1)).getJSONObject(0);
    }

    /** What the server answers the user now (JSON). */
    private String ask(String login, String path, Object... params) {
        return server.ask(session(login), path, params);
    }

    private static String session(String login) {
        // The login must be JSON with a session_id field.
        return new JSONObject(login).getString("session_id");
    }

    private static String text(View view) {
        // A missing view reads as empty text, so waits that compare texts do not throw.
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
