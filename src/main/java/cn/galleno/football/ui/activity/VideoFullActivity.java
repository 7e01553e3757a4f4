/*
 * Full-screen video screen that keeps the display on, shows the exit icon in place of the
 * full-screen icon and attaches itself to the shared VideoFullScreenManager, which also receives
 * back presses.
 */
package cn.galleno.football.ui.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.galleno.football.R;
import cn.galleno.football.model.euro.VideoFullScreenManager;

import lib.common.model.Singletons;

public class VideoFullActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window format and the keep-screen-on flag are set before super.onCreate and before
        // the content is set.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_video);
        ((ImageView)findViewById(R.id.iv_full_screen)).setImageResource(R.drawable.exit_screen);
        Singletons.get(VideoFullScreenManager.class).attachActivity(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not finish the activity here; it only
        // asks the manager to stop.
        Singletons.get(VideoFullScreenManager.class).stop();
    }
}
