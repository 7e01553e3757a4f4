/*
 * Edits the logged-in user's profile through the form opened from the Me tab and checks the result
 * twice: once in the server's user/profile answer, and once in the form opened again, which must
 * show what the server holds. Region fields are set through the region picker by tapping a
 * province, city and district in turn. An empty name is tried first, to check that the form stays
 * open with a toast and sends nothing.
 */
package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;

import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing the own profile from the Me tab, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends JobTest {

    @Test
    public void anEmptyNickIsRefusedThenTheEditReachesTheServerAndIsReadBack() throws Exception {
        // The login answer is kept to read its session_id later, for asking the server directly.
        String login = server.registerWithTeam("13800138911", "Striker", "Lakeside");
        app.login(login);
        app.launch();
        // The team name in the title marks the main screen as loaded.
        assertTrue(app.runUntil(() -> shownText(R.id.tv_title).equals("Lakeside"), 10000));
        app.shown(R.id.tab_me).performClick();
        openForm();
        Activity form = app.top();

        // An empty name must be refused by the form itself; the short run gives the toast time to
        // show.
        type(R.id.et_user_name, "");
        app.shown(R.id.tv_finish).performClick();
        app.run(200);
        assertEquals("用户名不能为空且长度不超过20", ShadowToast.getTextOfLatestToast());
        // The same form instance still on top shows the refusal did not close or replace it.
        assertSame(form, app.top());

        type(R.id.et_user_name, "Winger");
        type(R.id.et_user_num, "9");
        type(R.id.et_user_height, "180");
        app.shown(R.id.tab_user_address).performClick();
        // Each tap moves the picker one level down: province, city, then district.
        tapRow("广东省");
        tapRow("深圳市");
        tapRow("南山区");
        app.shown(R.id.tab_user_hometown).performClick();
        tapRow("广东省");
        tapRow("深圳市");
        tapRow("福田区");
        app.shown(R.id.tab_user_sex).performClick();
        // The positive button keeps the dialog's chosen sex; the next check shows it lands as 女 in
        // the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
        assertEquals("女", shownText(R.id.tv_user_sex));
        app.shown(R.id.tv_finish).performClick();
        // A valid save closes the form and returns to the main screen.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity, 10000));

        // Asking the server with the user's own session shows what the save stored, independent of
        // the app's cache.
        JSONObject profile = new JSONObject(server.ask(new JSONObject(login).getString("session_id"), "user/profile"));
        assertEquals("Winger", profile.getString("nick"));
        assertEquals("9", profile.getString("number"));
        assertEquals("180", profile.getString("body_height"));
        // The sex shown as 女 is stored as "f".
        assertEquals("f", profile.getString("gender"));
        // The picked districts arrive as zone ids: 南山区 as 440305 and 福田区 as 440304.
        assertEquals("440305", profile.getString("zone_id"));
        assertEquals("440304", profile.getString("home_town_zone_id"));
        // The form opened again shows what the server answered to user/profile.
        openForm();
        assertEquals("Winger", shownText(R.id.et_user_name));
        assertEquals("女", shownText(R.id.tv_user_sex));
        assertEquals("广东省 深圳市 南山区", shownText(R.id.tv_user_address));
        assertEquals("广东省 深圳市 福田区", shownText(R.id.tv_user_hometown));
    }

    /**
     * The edit view only exists on the Me tab, so the caller must have opened that tab first.
     */
    private void openForm() {
        assertTrue(app.runUntil(() -> app.shown(R.id.tab_edit) != null, 1000));
        app.shown(R.id.tab_edit).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof EditUserInfoActivity, 1000));
    }

    /** Taps the row with the text in the list of the region picker on top. */
    @Override
    protected void tapRow(String text) {
        // Waiting for the picker first keeps the tap from landing on the form or the previous
        // picker level.
        assertTrue(app.runUntil(() -> app.top() instanceof SelectRegionActivity, 1000));
        super.tapRow(text);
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
