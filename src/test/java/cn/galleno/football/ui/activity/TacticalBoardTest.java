/*
 * Checks the tactical board screen. The first test has a second member join the team on the
 * server, so the board's row lists two pieces. The second test opens the board from the team
 * chat's add panel. drag() plays a touch down, a pause, a move and then a run of drag events on
 * the board view. piece() finds a piece by its label among the shown views. Results are judged by
 * which container holds a piece, by the saved image file, and by the last message of the chat
 * conversation.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galleno.football.App;
import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.ui.widget.tacticalboardview.TacticalItemView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;


/**
 * The tactical board: pieces dragged onto the pitch, the picture saved, or sent into the team chat,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class TacticalBoardTest extends JobTest {

    @Test
    public void membersDraggedOntoThePitchStayThereOneDraggedOffGoesBackAndSavingWritesThePicture() throws Exception {
        String login = server.registerWithTeam("13800138601", "Captain", "Riverside");
        // The mate joins with the join password read from the captain's team/lists, so the board
        // lists both members.
        String password = new JSONArray(server.ask(new JSONObject(login).getString("session_id"), "team/lists",
                "type", 1)).getJSONObject(0).getString("join_password");
        server.ask(new JSONObject(server.register("13800138602", "Mate")).getString("session_id"), "team/join",
                "join_password", password);
        launch(login);
        assertTrue(app.runUntil(() -> app.shown(R.id.tv_tatic_board) != null, 10000));
        app.shown(R.id.tv_tatic_board).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof TacticalBoardActivity
                && piece(app.shown(R.id.list), "Mate") != null, 10000));

        // Dropped at height 60, the piece lands on the pitch. Because piece() only looks at shown
        // views, the row no longer yields it.
        drag(piece(app.shown(R.id.list), "Mate"), 60);
        assertNotNull(piece(app.shown(R.id.view_board), "Mate"));
        assertNull(piece(app.shown(R.id.list), "Mate"));
        // Let go at the pitch's bottom edge, the piece leaves the pitch for the row again.
        drag(piece(app.shown(R.id.view_board), "Mate"), app.shown(R.id.view_board).getHeight() - 5);
        assertNull(piece(app.shown(R.id.view_board), "Mate"));
        assertNotNull(piece(app.shown(R.id.list), "Mate"));
        drag(piece(app.shown(R.id.list), "Captain"), 60);
        assertNotNull(piece(app.shown(R.id.view_board), "Captain"));

        app.shown(R.id.btn_save).performClick();
        assertTrue(app.runUntil(() -> "图片保存至系统相册成功".equals(ShadowToast.getTextOfLatestToast()), 1000));
        // The saved picture is looked up in the image cache's root by its tactical_ prefix, and
        // exactly one non-empty file must be there.
        File[] saved = App.getImageCache().getRootDir().listFiles((dir, name) -> name.startsWith("tactical_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void openedFromTheTeamChatTheBoardSendsItsPictureThere() throws Exception {
        launch(server.registerWithTeam("13800138603", "Captain", "Riverside"));
        app.shown(R.id.iv_chat).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof ChatActivity, 10000));
        app.shown(R.id.iv_add).performClick();
        app.run(100);
        app.shown(R.id.input_board).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof TacticalBoardActivity
                && piece(app.shown(R.id.list), "Captain") != null, 10000));
        // Opened from the chat, the board has no save button and sends through tv_send instead.
        assertNull(app.shown(R.id.btn_save));
        // btn_other brings up otherList, whose pieces carry numbers as their labels.
        app.shown(R.id.btn_other).performClick();
        app.run(100);
        drag(piece(app.shown(R.id.otherList), "3"), 60);
        assertNotNull(piece(app.shown(R.id.view_board), "3"));

        app.shown(R.id.tv_send).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof ChatActivity, 1000));
        EMMessage sent = Singletons.get(ChatManager.class).getConversation().getLastMessage();
        // The sent message must be an image whose int attribute "type" is 3. getIntAttribute falls
        // back to 0 when the attribute is absent, so a plain image message fails.
        assertEquals(Arrays.asList(EMMessage.Type.IMAGE, 3), Arrays.asList(sent.getType(), sent.getIntAttribute("type", 0)));
        File picture = new File(((EMImageMessageBody) sent.getBody()).getLocalUrl());
        assertTrue(picture.getName().startsWith("tactical_") && ((EMImageMessageBody) sent.getBody()).getWidth() > 0);
    }

    private void launch(String login) {
        app.login(login);
        app.launch();
        // Waits until the main screen shows the team name, so the board button and the chat icon
        // belong to a loaded team.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity
                && AppDriver.visibleTexts(app.top()).contains("Riverside"), 10000));
    }

    /**
     * Holds the piece and moves it, as a finger does, then lets the pitch's drag listener see it
     * pass to the height on the pitch and be let go there.
     */
    private void drag(View piece, float y) {
        // Both touch events share the down time as their start, making one gesture. The 300 ms run
        // between them lets pending work from the touch down finish before the move.
        long down = SystemClock.uptimeMillis();
        piece.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        app.run(300);
        piece.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 20, 20, 0));
        // The four drag events reach the board in the order the platform sends them, all at x 60
        // and the given y. The piece is the local state, so the board's listener can tell which
        // view is being dropped.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION,
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            app.top().findViewById(R.id.view_board).dispatchDragEvent(DragEventBuilder.newBuilder()
                    .setAction(action).setLocalState(piece).setX(60).setY(y).build());
        }
        app.run(100);
    }

    /** The piece the user sees under the view with the label (a nick or a number), or null. */
    private static TacticalItemView piece(View root, String label) {
        // Only shown views are collected, so pieces in a hidden list are never found.
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
                // Climbs from the matching label through its parents until a TacticalItemView is
                // reached. The loop stops at the root, whose parent is not a View.
                for (Object up = view; up instanceof View; up = ((View) up).getParent()) {
                    if (up instanceof TacticalItemView) {
                        return (TacticalItemView) up;
                    }
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<View> shown) {
        // A hidden view cuts off its whole subtree. The root is null when app.shown finds no such
        // view.
        if (view == null || !view.isShown()) {
            return;
        }
        shown.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
