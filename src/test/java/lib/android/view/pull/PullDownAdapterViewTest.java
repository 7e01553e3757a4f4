/*
 * Drives a PullDownAdapterView over a ListView with made-up touch drags and records the refresh
 * states and refresh calls of a RefreshViewHandler hook that has a 60 px header. A short drag must
 * go back to Reset without refreshing. A long drag must reach Refreshing and call the listener
 * once. After setRefreshing(false) and time on the main looper, the handler must end at Reset with
 * the header hidden.
 */
package lib.android.view.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.android.view.pull.refresh.RefreshState;
import lib.android.view.pull.refresh.RefreshViewHandler;

@RunWith(RobolectricTestRunner.class)
public class PullDownAdapterViewTest {

    /**
     * Filled by onStateChange, so a test sees the exact order of states.
     */
    private final List<RefreshState> states = new ArrayList<>();
    private int refreshes;

    @Test
    public void pullPastTheHeaderRefreshesOnceThenGoesBack() {
        Context context = RuntimeEnvironment.getApplication();
        ListView list = new ListView(context);
        list.layout(0, 0, 480, 800);
        View header = new View(context);
        header.layout(0, 0, 480, 60);
        // onOffsetChange is left empty because only the state sequence and refresh count are
        // checked.
        RefreshViewHandler handler = new RefreshViewHandler(0.5f, header) {
            @Override
            protected void onOffsetChange(int offset, RefreshState state, int threshold) {
            }

            @Override
            protected void onStateChange(RefreshState state) {
                states.add(state);
            }
        };
        handler.setOnRefreshListener(new Runnable() {
            @Override
            public void run() {
                refreshes++;
            }
        });
        PullDownAdapterView pullDown = new PullDownAdapterView(list);
        pullDown.addHook(handler);

        // An 80 px drag must stay short of ReleaseToRefresh, giving only PullToRefresh and then
        // Reset.
        drag(list, 80);
        assertEquals(0, refreshes);
        assertEquals(Arrays.asList(RefreshState.PullToRefresh, RefreshState.Reset), states);

        states.clear();
        drag(list, 300);
        // A second long drag while already refreshing adds no states and no second refresh call,
        // so the lists hold only the first drag's sequence.
        drag(list, 300);
        assertEquals(1, refreshes);
        assertTrue(handler.isStartedByPulling());
        assertEquals(Arrays.asList(RefreshState.PullToRefresh, RefreshState.ReleaseToRefresh,
                RefreshState.Refreshing), states);
        // After a second of looper time, the header must stay visible and rest at zero translation
        // while refreshing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(0f, header.getTranslationY(), 0f);

        handler.setRefreshing(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RefreshState.Reset, states.get(states.size() - 1));
        assertEquals(View.INVISIBLE, header.getVisibility());
    }

    /**
     * Sends DOWN at y 10, then MOVE every 10 px from 20 up to 10 + distance, then UP there; for
     * example, distance 80 gives moves at 20 through 90 (eight moves) and UP at 90, all with event
     * time 0.
     */
    private static void drag(ListView list, int distance) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 10 + distance; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }
}
