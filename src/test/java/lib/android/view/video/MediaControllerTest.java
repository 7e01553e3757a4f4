/*
 * Tests MediaController wired to a SeekBar and a fake player with a fixed 200000 duration that
 * starts at 95000 and playing. An anonymous subclass captures time text, play state and visibility
 * changes. show() must fill time and progress. pauseResume must toggle both player and button.
 * Controls must stay visible while paused and hide within a few seconds after playing resumes. A
 * user seek must map a bar position to player time.
 */
package lib.android.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {

    /**
     * Fields are plain and package-visible so the test can read the play state and the position
     * after a seek.
     */
    private static class Player implements android.widget.MediaController.MediaPlayerControl {
        boolean playing = true;
        int position = 95000;

        public void start() {
            playing = true;
        }

        public void pause() {
            playing = false;
        }

        public int getDuration() {
            return 200000;
        }

        public int getCurrentPosition() {
            return position;
        }

        public void seekTo(int pos) {
            position = pos;
        }

        public boolean isPlaying() {
            return playing;
        }

        public int getBufferPercentage() {
            return 50;
        }

        public boolean canPause() {
            return true;
        }

        public boolean canSeekBackward() {
            return true;
        }

        public boolean canSeekForward() {
            return true;
        }

        public int getAudioSessionId() {
            return 0;
        }
    }

    @Test
    public void controlsFollowThePlayerToggleItAndHideWhilePlaying() {
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());
        Player player = new Player();
        final List<String> shown = new ArrayList<String>();
        // One-element arrays let the anonymous subclass store values the test reads afterwards.
        final String[] time = new String[1];
        final boolean[] playState = new boolean[1];
        MediaController controller = new MediaController(bar) {
            @Override
            protected void updateTime(long position, long duration) {
                time[0] = position + "/" + duration;
            }

            @Override
            protected void updatePausePlay(boolean isPlay) {
                playState[0] = isPlay;
            }

            @Override
            protected void switchVisibility(boolean show) {
                shown.add(String.valueOf(show));
            }
        };
        controller.setMediaPlayer(player);
        controller.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("95000/200000", time[0]);
        // Progress is the position scaled to the bar's max; with a max of 100 this is 100 * 95 /
        // 200 = 47 in integer math.
        assertEquals(bar.getMax() * 95 / 200, bar.getProgress());

        controller.pauseResume();
        assertFalse(player.playing);
        assertFalse(playState[0]);
        // Five seconds pass while paused and only the first show is recorded, so paused controls
        // are not hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[true]", shown.toString());

        // A user change to half the max must seek to half of 200000, which is 100000.
        controller.onProgressChanged(bar, bar.getMax() / 2, true);
        assertEquals(100000, player.position);

        controller.pauseResume();
        assertTrue(playState[0]);
        // Once playing again, a hide (false) must be recorded within three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[true, false]", shown.toString());
    }
}
