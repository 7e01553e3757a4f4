package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import cn.galleno.football.AppDriver;
import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.ui.widget.DragLayout;

import java.io.File;
import java.nio.file.Files;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/**
 * Posting a team moment with text and a picture from the team feed's share row, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends JobTest {

    @Test
    public void anEmptyMomentIsRefusedAndOneWithTextAndAPictureIsPostedWithItsPicture() throws Exception {
        String login = server.registerWithTeam("13800138601", "Captain", "Riverside");
        String session = new JSONObject(login).getString("session_id");
        String teamId = new JSONArray(server.ask(session, "team/lists", "type", 1)).getJSONObject(0).getString("t_id");
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> feed() != null && feed().getCount() > 4, 10000));
        // Two list headers, the invite and no-match rows, then the share row.
        int rows = feed().getCount();
        feed().performItemClick(null, 4, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof PublishActivity, 1000));

        app.shown(R.id.btn_publish).performClick();
        app.run(500);
        assertTrue(app.top() instanceof PublishActivity);
        assertEquals("[]", moments(session, teamId).toString());

        ((EditText) app.shown(R.id.et_content)).setText("Won 3-1 at the park");
        app.shown(R.id.iv_camera).performClick();
        DragLayout drag = (DragLayout) app.shown(R.id.my_drag_layout);
        assertTrue(app.runUntil(() -> frame() && drag.getStatus() == DragLayout.DragStatus.OPEN, 2000));
        app.shown(R.id.category_btn).performClick();
        File picture = File.createTempFile("moment", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        ShadowActivity screen = shadowOf(app.top());
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        app.run(200);
        app.shown(R.id.btn_publish).performClick();

        // The feed is refreshed with the moment in the row after the share row.
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && feed().getCount() > rows, 10000));
        feed().setSelection(5);
        assertTrue(app.runUntil(() -> AppDriver.visibleTexts(app.top()).contains("Won 3-1 at the park"), 1000));
        String momentId = moments(session, teamId).getJSONObject(0).getString("m_id");
        assertTrue(app.runUntil(() -> show(session, momentId).getJSONArray("pics").length() == 1, 10000));
    }

    private ListView feed() {
        return app.top() == null ? null : (ListView) app.shown(R.id.lv);
    }

    /** Draws the top screen once, as a frame does, so that sliding views move on. */
    private boolean frame() {
        android.view.View root = app.top().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private JSONArray moments(String session, String teamId) throws Exception {
        return new JSONArray(server.ask(session, "moment/lists", "t_id", teamId));
    }

    private JSONObject show(String session, String momentId) {
        try {
            return new JSONObject(server.ask(session, "moment/show", "m_id", momentId));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
