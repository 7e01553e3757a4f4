package cn.galleno.football.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.JobTest;
import cn.galleno.football.R;
import cn.galleno.football.model.euro.temp.EuroSessionTracker;
import cn.galleno.football.model.euro.temp.FullVideoActivity;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


/**
 * Videos from the Discover tab: the list, liking one, playing one inline (the server counts the
 * play) and going full screen with the same player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends JobTest {

    private String sid;

    @Before
    public void prepare() throws Exception {
        // The host has no decoder: every video is a five-second clip to the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void aVideoIsLikedPlayedAndShownFullScreen() throws Exception {
        String login = server.registerWithTeam("13800138401", "Viewer", "Viewers");
        sid = new JSONObject(login).getString("session_id");
        app.login(login);
        app.launch();
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.shown(R.id.tab_discover) != null,
                10000));
        app.shown(R.id.tab_discover).performClick();
        assertTrue(app.runUntil(() -> app.shown(R.id.civ_video) != null, 10000));
        app.shown(R.id.civ_video).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof VideoActivity && list().getCount() == 3, 10000));
        View row = list().getChildAt(0);
        assertEquals("任意球教学", text(row, R.id.tv_title));

        row.findViewById(R.id.iv_like).performClick();
        assertTrue(app.runUntil(() -> "1".equals(text(list().getChildAt(0), R.id.tv_like_count)), 10000));
        assertEquals(1, video().getInt("is_like"));

        row.findViewById(R.id.play_btn).performClick();
        assertTrue(app.runUntil(() -> "1次播放".equals(text(list().getChildAt(0), R.id.tv_play_count))
                && EuroSessionTracker.getPlayer().isPlaying(), 10000));
        assertEquals(1, video().getInt("play_times"));
        assertEquals(DataSource.toDataSource(video().getString("url")),
                shadowOf(EuroSessionTracker.getPlayer()).getDataSource());

        // The row's expand button takes the playing video to the full screen, and back returns. The
        // screen is portrait as the manifest has it, which Robolectric doesn't apply by itself.
        app.top().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        list().getChildAt(0).findViewById(R.id.video).findViewById(R.id.expand).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof FullVideoActivity, 10000));
        assertTrue(EuroSessionTracker.getPlayer().isPlaying());
        app.top().onBackPressed();
        assertTrue(app.runUntil(() -> app.top() instanceof VideoActivity, 10000));
    }

    private ListView list() {
        return (ListView) app.top().findViewById(R.id.lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The newest video as the server lists it to the user. */
    private JSONObject video() throws Exception {
        return new JSONArray(server.ask(sid, "video/lists")).getJSONObject(0);
    }
}
