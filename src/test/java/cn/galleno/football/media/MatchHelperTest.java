/*
 * Checks the status, role and group labels MatchHelper puts on a TextView, and the row kind it
 * picks for each chat message. The row kind depends on the message's kind and on whether the
 * logged-in chat user sent it.
 */
package cn.galleno.football.media;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The labels and row kinds MatchHelper gives the team and chat screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchHelperTest {

    @Test
    public void labelsMatchStatesRolesAndPositions() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Index state - 1 holds the expected label, so state 1 maps to the first entry and state 4
        // to the last.
        String[] labels = {"报名中", "进行中", "待确认", "已结束"};
        for (int state = 1; state <= 4; state++) {
            // The view is hidden before each call, so the visibility check proves that
            // setMatchStatus itself shows the view.
            view.setVisibility(View.GONE);
            MatchHelper.setMatchStatus(view, state);
            assertEquals(labels[state - 1], view.getText().toString());
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        // A state outside 1 to 4, here 0, hides the view.
        MatchHelper.setMatchStatus(view, 0);
        assertEquals(View.GONE, view.getVisibility());

        MatchHelper.setRoleBadge(view, 3, "教练");
        assertEquals("教练", view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        // Role 3 shows its text as a badge, but role 5 hides the view.
        MatchHelper.setRoleBadge(view, 5, "队员");
        assertEquals(View.GONE, view.getVisibility());

        MatchHelper.setGroupBadge(view, 4, "前锋");
        assertEquals("前锋", view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
        // Group 4 shows its text, but group 0 with empty text hides the view.
        MatchHelper.setGroupBadge(view, 0, "");
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void chatRowsFollowKindAndSide() {
        // All four messages are created while "sender" is logged in. They are classified once as
        // that user and then again after switching to "reader".
        login("sender");
        EMMessage text = EMMessage.createTxtSendMessage("hi", "group");
        EMMessage match = EMMessage.createTxtSendMessage("12", "group");
        // The "type" attribute marks a text message as a match card (1) or a court card (2). A
        // plain text message has no such attribute.
        match.setAttribute("type", 1);
        EMMessage court = EMMessage.createTxtSendMessage("{}", "group");
        court.setAttribute("type", 2);
        EMMessage picture = EMMessage.createImageSendMessage("p.png", false, "group");
        int[] sent = {MatchHelper.getMessageViewType(text), MatchHelper.getMessageViewType(match),
                MatchHelper.getMessageViewType(court), MatchHelper.getMessageViewType(picture)};
        login("reader");
        int[] received = {MatchHelper.getMessageViewType(text), MatchHelper.getMessageViewType(match),
                MatchHelper.getMessageViewType(court), MatchHelper.getMessageViewType(picture)};
        // Each kind takes a pair of numbers: text 0/1, match 2/3, court 4/5 and image 6/7. The odd
        // number is for the sending side and the even one for the receiving side.
        assertEquals("[1, 3, 5, 7]", Arrays.toString(sent));
        assertEquals("[0, 2, 4, 6]", Arrays.toString(received));
    }

    private static void login(String user) {
        // No callback acts on the result. The view types are read straight after this call.
        EMClient.getInstance().login(user, "", new EMCallBack() {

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
    }
}
