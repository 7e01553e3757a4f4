package cn.galleno.football;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.ui.activity.EntryActivity;
import cn.galleno.football.ui.activity.LoginActivity;
import cn.galleno.football.ui.widget.DragLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import replacement.TestServer;

/**
 * A job run through the app's real screens against the replacement server in-process: each test
 * gets a fresh server and a fresh app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected TestServer server;
    protected AppDriver app;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        app = new AppDriver();
        app.setServerUrl(server.getBaseUrl());
    }

    @After
    public void stop() {
        app.close();
        server.stop();
    }

    /** A later start (the splash goes straight to the entry screen), then the entry screen's login button. */
    protected void openLoginScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Football", Context.MODE_PRIVATE).edit()
                .putBoolean("firstStart", false).commit();
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof EntryActivity, 10000));
        app.shown(R.id.bt_login).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof LoginActivity, 1000));
    }

    /** Taps the row with the text in the list of the list screen on top. */
    protected void tapRow(String text) {
        assertTrue(app.runUntil(() -> app.shown(R.id.lv) != null, 1000));
        ListView list = (ListView) app.shown(R.id.lv);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_content)).getText().toString().equals(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                app.run(100);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * On PublishActivity: types the text, picks one picture from the gallery through the slid-open
     * picker, and publishes.
     */
    protected void publishWithPicture(String content) throws Exception {
        ((EditText) app.shown(R.id.et_content)).setText(content);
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
    }

    /** Draws the top screen once, as a frame does, so that sliding views move on. */
    private boolean frame() {
        View root = app.top().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }
}
