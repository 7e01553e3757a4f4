/*
 * Shows a landscape, title-less, full-screen player that continues a video from the list page. It
 * plays the URL and position taken from the intent extras on the player held by
 * EuroSessionTracker. On finish, it seeks that shared player to where this screen stopped so the
 * list can pick up from there, unless playback reached its end. Pausing and resuming this activity
 * pause and resume the shared session.
 */
package cn.galleno.football.model.euro.temp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import cn.galleno.football.R;

public class FullVideoActivity extends Activity {
    private VideoSuperPlayer player;
    private boolean playbackEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.temp_activity_full);

        player = (VideoSuperPlayer) this.findViewById(R.id.video);
        // The intent must carry the "video" string and "position" int extras.
        player.play(EuroSessionTracker.getPlayer(), this.getIntent().getExtras().getString("video"), this.getIntent().getExtras().getInt("position"), true);
        player.setPageType(VideoMediaController.PageType.EXPAND);
        player.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallback() {
            @Override
            public void onFullScreenRequested() {
                // The expand or shrink button closes this screen while it is landscape.
                if (FullVideoActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    FullVideoActivity.this.finish();
                }
            }

            @Override
            public void onPlaybackEnded() {
                // Set before finish so that finish skips seeking the released player. The list
                // page is then given -1 as its playing position and redrawn.
                playbackEnded = true;
                EuroSessionTracker.release();
                EuroSessionTracker.getCurrentPage().setPlayingPosition(-1);
                ((BaseAdapter) EuroSessionTracker.getCurrentPage().getListView().getAdapter()).notifyDataSetChanged();
                FullVideoActivity.this.finish();
            }

            @Override
            public void onPlaybackStopped() {
                FullVideoActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        // Unless playback ended, the shared player is moved to this screen's position, and the
        // tracker's current page is cleared either way.
        super.finish();
        if (!playbackEnded) {
            EuroSessionTracker.getPlayer().seekTo(player.getCurrentPosition());
        }
        EuroSessionTracker.setCurrentPage(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EuroSessionTracker.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EuroSessionTracker.resume();
    }
}
