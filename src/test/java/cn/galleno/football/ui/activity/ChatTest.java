/*
 * Drives the app under Robolectric through its chat screens against the server kept by JobTest.
 * Each test first seeds users, teams, matches, moments or messages by calling the server or the
 * Hyphenate client directly. It then logs the app in, taps views and polls app.runUntil until the
 * expected screen and texts appear. The helpers ask, send and conversation reach the server and
 * the chat client. The helpers tap, list, menu, inList, find and texts search the view tree of the
 * activity on top.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.ui.fragment.MemberMsgFragment;
import cn.galleno.football.ui.fragment.NoticeFragment;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The team's group chat, private chats and the message inbox, through the chat stand-in and the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends JobTest {

    /**
     * A captain's team chat receives an emoji from the panel, a typed text, a picture, a court and
     * a match card, and the captain signs up through the card. A text sent while the user is
     * outside the chat group fails, and tapping its error mark resends it after the user rejoins.
     */
    @Test
    public void theTeamChatsWithAnEmojiTextAPictureACourtAndAMatchCardAndResendsWhatFailed() throws Exception {
        // The returned login JSON string is kept whole, because ask parses its session_id on every
        // call and app.login takes it as it is.
        String login = server.registerWithTeam("13800138161", "Captain", "Riverside");
        String teamId = new JSONArray(ask(login, "team/lists", "type", 1)).getJSONObject(0).getString("t_id");
        // match_time is in seconds, so the current milliseconds divided by 1000 plus 2 × 86400
        // puts the match two days ahead; 1,000,000 s, for example, becomes 1,172,800 s.
        String matchId = new JSONObject(ask(login, "match/create", "t_id", teamId, "match_type_id", 3,
                "match_time", System.currentTimeMillis() / 1000 + 2 * 86400, "court_name", "Home Park"))
                .getString("match_id");
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && texts().contains("Riverside"), 10000));
        app.shown(R.id.iv_chat).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof ChatActivity, 10000));
        // Besides the team name, the chat header must show two texts that come from the match
        // created above.
        assertTrue(texts().containsAll(Arrays.asList("Riverside", "队内训练赛", "0人报名")));

        app.shown(R.id.btn_emoji).performClick();
        // The short run lets the emoji panel lay out its grid before find searches it.
        app.run(100);
        ((GridView) find(app.shown(R.id.view_emojipanel), GridView.class)).performItemClick(null, 0, 0);
        // Clicking grid item 0 writes that item's emoji into the input; the assertion pins the
        // exact characters.
        assertEquals("\uD83D\uDE00", ((EditText) app.shown(R.id.et_input)).getText().toString());
        app.shown(R.id.btn_send).performClick();
        // Tapping the input closes the panel.
        app.shown(R.id.et_input).performClick();
        ((EditText) app.shown(R.id.et_input)).setText("Good game");
        // The emoji was sent first and the panel closed, so this send carries only the typed text.
        app.shown(R.id.btn_send).performClick();
        assertTrue(app.runUntil(() -> texts().containsAll(Arrays.asList("\uD83D\uDE00", "Good game")), 1000));

        menu(R.id.input_pic);
        assertTrue(app.runUntil(() -> app.top() instanceof BaseSelectImageActivity, 1000));
        app.shown(R.id.category_btn).performClick();
        // A temporary .jpg with three bytes is written so that the returned URI points at a file
        // that exists.
        File picture = File.createTempFile("chat", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        ShadowActivity picker = shadowOf(app.top());
        // getNextStartedActivityForResult yields the request the category button started, and
        // receiveResult answers it with RESULT_OK and the file URI.
        picker.receiveResult(picker.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The picture counts as sent once a row of the chat list holds a visible picture view.
        assertTrue(app.runUntil(() -> app.top() instanceof ChatActivity && inList(R.id.rciv_pic) != null, 1000));

        menu(R.id.input_field);
        assertTrue(app.runUntil(() -> app.top() instanceof FieldActivity && app.shown(R.id.tv_ground) != null, 10000));
        // The first laid-out row with a court name is tapped, and its name is read back so the
        // check does not depend on the court list the server returns.
        View court = tap((ListView) app.shown(R.id.lv), R.id.tv_ground);
        String name = ((TextView) court.findViewById(R.id.tv_ground)).getText().toString();
        assertTrue(app.runUntil(() -> app.top() instanceof ChatActivity && texts().contains(name), 1000));

        // As the match screen does once it created a match from the chat.
        Singletons.get(ChatManager.class).sendTextMessage(matchId, 1);
        // The card is built from the match id sent with type 1 and shows the match's court name
        // and an apply button.
        assertTrue(app.runUntil(() -> texts().contains("Home Park") && inList(R.id.btn_apply) != null, 10000));
        inList(R.id.btn_apply).performClick();
        // Signing up is checked on the server, where sign_up_state must turn to 1 for this login.
        assertTrue(app.runUntil(() -> new JSONObject(ask(login, "match/show", "match_id", matchId))
                .getInt("sign_up_state") == 1, 10000));
        inList(R.id.layout_match).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MatchDetailActivity, 1000));
        // Finishing the detail screen returns to the chat for the resend step.
        app.top().finish();
        assertTrue(app.runUntil(() -> app.top() instanceof ChatActivity, 1000));

        // The chat server drops the member: the message fails, and is resent once they are back.
        String group = Singletons.get(ChatManager.class).getCurrentGroupInfo().getGroupId();
        // The client leaves the group outside the app, so the next group message cannot be
        // delivered.
        EMClient.getInstance().groupManager().leaveGroup(group);
        ((EditText) app.shown(R.id.et_input)).setText("Anyone there?");
        app.shown(R.id.btn_send).performClick();
        assertTrue(app.runUntil(() -> inList(R.id.chat_error) != null, 1000));
        // Rejoining before the tap lets the resend succeed.
        EMClient.getInstance().groupManager().joinGroup(group);
        inList(R.id.chat_error).performClick();
        // inList skips hidden views, so a hidden error mark also counts as gone here.
        assertTrue(app.runUntil(() -> inList(R.id.chat_error) == null, 1000));
        assertEquals(EMMessage.Status.SUCCESS,
                Singletons.get(ChatManager.class).getConversation().getLastMessage().status());
    }

    /**
     * A mate joins the captain's team, gets a private message and a comment notice, answers from
     * the inbox, deletes the chat and opens the notice's moment.
     */
    @Test
    public void aMemberAnswersAPrivateMessageFromTheInboxDeletesItAndOpensANotice() throws Exception {
        String captain = server.registerWithTeam("13800138162", "Captain", "Riverside");
        String mate = server.register("13800138163", "Mate");
        JSONObject team = new JSONArray(ask(captain, "team/lists", "type", 1)).getJSONObject(0);
        // The mate joins with the join password read from the captain's first team.
        ask(mate, "team/join", "join_password", team.getString("join_password"));
        String moment = new JSONObject(ask(mate, "moment/publish", "t_id", team.getString("t_id"),
                "content", "Training tonight")).getString("m_id");
        // The captain's comment on the mate's moment gives the mate the notice that the second
        // inbox tab lists later.
        ask(captain, "comment/create", "type", "1", "father_id", moment, "contents", "See you there");
        String mateNumber = new JSONObject(mate).getString("user_number");
        // The message is sent before the app logs in, so the inbox must load it on start.
        send(new JSONObject(captain).getString("user_number"), mateNumber, "Are you coming?");
        app.login(mate);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.tab_me) != null, 10000));
        app.shown(R.id.tab_me).performClick();
        // The short run lets the Me tab lay out before its message entry is looked up.
        app.run(200);
        app.shown(R.id.tab_team_message).performClick();
        // The "1" here is the unread count on the captain's row.
        assertTrue(app.runUntil(() -> app.top() instanceof MessageActivity
                && texts().containsAll(Arrays.asList("Captain", "Are you coming?", "1")), 10000));

        // The first inbox row that has a name view is opened.
        tap(list(MemberMsgFragment.class), R.id.tv_name);
        assertTrue(app.runUntil(() -> app.top() instanceof PrivateChatActivity
                && texts().containsAll(Arrays.asList("Captain", "Are you coming?")), 10000));
        // An empty message is not sent.
        app.shown(R.id.btn_send).performClick();
        app.run(200);
        // The conversation still holds only the received message, so the empty input was not sent.
        assertEquals(1, conversation().size());
        ((EditText) app.shown(R.id.et_input)).setText("On my way");
        app.shown(R.id.btn_send).performClick();
        assertTrue(app.runUntil(() -> texts().contains("On my way"), 1000));
        assertEquals(2, conversation().size());
        app.shown(R.id.iv_back).performClick();
        // texts() is a list, so contains("1") matches only a whole text equal to "1"; its absence
        // shows the unread count was cleared.
        assertTrue(app.runUntil(() -> app.top() instanceof MessageActivity && texts().contains("On my way")
                && !texts().contains("1"), 1000));

        ListView chats = list(MemberMsgFragment.class);
        // The long click is made through the list's listener on the first laid-out row, position
        // 0.
        chats.getOnItemLongClickListener().onItemLongClick(chats, chats.getChildAt(0), 0, 0);
        // The first item of the dialog is chosen, and the next check shows that it removes the
        // chat.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(app.runUntil(() -> !texts().contains("Captain") && texts().contains("暂无私聊消息"), 1000));

        ((ViewGroup) app.shown(R.id.tab)).getChildAt(1).performClick();
        // Child 1 of the tab bar opens the notice page, which lists the commented moment.
        assertTrue(app.runUntil(() -> texts().contains("Training tonight"), 10000));
        tap(list(NoticeFragment.class), R.id.tv_name);
        assertTrue(app.runUntil(() -> app.top() instanceof MomentDetailActivity
                && texts().contains("See you there"), 10000));
    }

    /**
     * The same private message is found when the mate logs in through the login screen instead of
     * a stored login.
     */
    @Test
    public void aPlayerWhoLogsInOnTheLoginScreenFindsTheirPrivateMessages() throws Exception {
        String captain = server.registerWithTeam("13800138164", "Captain", "Riverside");
        String mate = server.register("13800138165", "Mate");
        JSONObject team = new JSONArray(ask(captain, "team/lists", "type", 1)).getJSONObject(0);
        ask(mate, "team/join", "join_password", team.getString("join_password"));
        send(new JSONObject(captain).getString("user_number"), new JSONObject(mate).getString("user_number"),
                "Are you coming?");
        // openLoginScreen comes from JobTest and leaves the login form on top.
        openLoginScreen();
        ((EditText) app.shown(R.id.et_username)).setText("13800138165");
        ((EditText) app.shown(R.id.et_pwd)).setText("123456");
        app.shown(R.id.bt_login).performClick();
        // Logging in from the form must lead to the main screen with the Me tab.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.tab_me) != null, 10000));

        app.shown(R.id.tab_me).performClick();
        app.run(200);
        app.shown(R.id.tab_team_message).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof MessageActivity
                && texts().containsAll(Arrays.asList("Captain", "Are you coming?", "1")), 10000));
    }

    /** The user sends the text to the other user through the chat stand-in, as another device would. */
    private static void send(String from, String to, String text) {
        // All three callbacks are empty, so the login outcome is not checked; the message is sent
        // as soon as login returns.
        EMClient.getInstance().login(from, "", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The receiver is addressed by the user number.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, to));
        // The sender is logged out again before the app logs in as the receiver.
        EMClient.getInstance().logout(false);
    }

    /** The messages of the logged-in user's private chat with the user. */
    private static List<EMMessage> conversation() {
        // Only the first private-chat conversation is read, so the callers expect exactly one;
        // with none, get(0) throws.
        return EMClient.getInstance().chatManager().getConversationsByType(
                com.hyphenate.chat.EMConversation.EMConversationType.Chat).get(0).getAllMessages();
    }

    /** Taps the list's first row that holds a view with the id; returns the row. */
    private static View tap(ListView list, int id) {
        // getChildCount covers only the rows that are laid out, so a matching row scrolled off
        // screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(id) != null) {
                list.performItemClick(row, list.getPositionForView(row), 0);
                return row;
            }
        }
        // Failing as an assertion makes a missing row fail the test.
        throw new AssertionError("no row to tap");
    }

    /** The list of the inbox's page. */
    private ListView list(Class<? extends Fragment> page) {
        // The first fragment of the given class on the top activity is used; null comes back when
        // none is attached.
        for (Fragment fragment : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.lv);
            }
        }
        return null;
    }

    /** Opens the chat's extra menu unless it is open, and taps the entry. */
    private void menu(int entry) {
        // The extra menu is opened only when the entry is not shown yet, since the menu may still
        // be open from the previous entry.
        if (app.shown(entry) == null) {
            app.shown(R.id.iv_add).performClick();
        }
        app.shown(entry).performClick();
    }

    /** The shown view with the id in a row of the chat's list, or null. */
    private View inList(int id) {
        // Only laid-out rows are searched, and a view that is present but not shown is skipped.
        ListView list = (ListView) app.shown(R.id.lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private List<String> texts() {
        return AppDriver.visibleTexts(app.top());
    }

    /**
     * The search is depth-first in child order and returns the first view of the type, or null.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String ask(String login, String path, Object... params) {
        // The session id is parsed from the login JSON each time, so login must be a JSON object
        // with session_id.
        return server.ask(new JSONObject(login).getString("session_id"), path, params);
    }
}
