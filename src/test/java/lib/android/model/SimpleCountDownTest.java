/*
 * Runs two SimpleCountDown timers on Robolectric's paused main looper. One counts from 2 and is
 * left running; the other starts at 60 and is stopped after its first report. The recorded
 * callbacks show the order of counter changes and the finish.
 */
package lib.android.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleCountDownTest {

    private static SimpleCountDown start(int count, final List<String> seen) {
        // With 1000 as the second argument, each second of looper time lowers the count by one, as
        // the assertions below show.
        return new SimpleCountDown(count, 1000) {
            @Override
            protected void onFinish() {
                seen.add("finish");
            }

            @Override
            protected void onCounterChange(int div) {
                seen.add(String.valueOf(div));
            }
        };
    }

    @Test
    public void countsDownThenFinishesUnlessStopped() {
        List<String> seen = new ArrayList<>();
        List<String> stoppedSeen = new ArrayList<>();
        start(2, seen);
        SimpleCountDown stopped = start(60, stoppedSeen);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs only what is due now, which is the first report with the starting count,
        // before any delay has passed.
        assertEquals(Arrays.asList("2"), seen);
        stopped.stop();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("2", "1"), seen);
        // The long idle lets the running timer reach its finish; the stopped timer never reports
        // past 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList("2", "1", "finish"), seen);
        assertEquals(Arrays.asList("60"), stoppedSeen);
    }
}
