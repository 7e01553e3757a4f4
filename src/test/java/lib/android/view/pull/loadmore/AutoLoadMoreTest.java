/*
 * Checks AutoLoadMore over a 50-row ListView. Reaching the end asks the listener once. No further
 * request comes while loading, and none comes once there is no more to load. The LoadMoreView
 * records start and stop calls into shown, so the test sees what the footer was told.
 */
package lib.android.view.pull.loadmore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoLoadMoreTest {

    private final List<String> shown = new ArrayList<>();
    private int asked;

    @Test
    public void asksOnceAtTheEndAndNotWhileLoadingOrWithoutMore() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            rows.add("row " + i);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Attaching the list to the activity's window lets it lay out its rows, so setSelection
        // produces real positions.
        activity.setContentView(list);
        final AutoLoadMore loadMore = new AutoLoadMore(new LoadMoreView() {
            @Override
            public void onStartLoading() {
                shown.add("start");
            }

            @Override
            public void onStopLoading() {
                shown.add("stop");
            }
        }, list);
        loadMore.setOnLoadMoreListener(new Runnable() {
            @Override
            public void run() {
                asked++;
                // The listener marks loading itself, so coming back to the end later meets a
                // loading state and must not ask again.
                loadMore.setLoading(true);
            }
        });

        // Row 10 is far from the end, so nothing is asked.
        scrollTo(list, 10);
        assertEquals(0, asked);
        scrollTo(list, 49);
        // Leaving the end and returning while still loading must not give a second request or a
        // second "start".
        scrollTo(list, 40);
        scrollTo(list, 49);
        assertEquals(1, asked);
        assertEquals(Arrays.asList("start"), shown);

        // hasMore is cleared before loading stops; the test then expects only a "stop" to be added
        // and no request at the end.
        loadMore.setHasMore(false);
        loadMore.setLoading(false);
        scrollTo(list, 40);
        scrollTo(list, 49);
        assertEquals(1, asked);
        assertEquals(Arrays.asList("start", "stop"), shown);
    }

    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        // Runs the main looper's pending work so layout and scroll callbacks after setSelection
        // happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
