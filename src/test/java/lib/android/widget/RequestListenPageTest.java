/*
 * Drives a RequestPage through its request callbacks and reads back which part is on screen.
 * shown() returns "content" when the content child is displayed, and otherwise lists the visible
 * status parts with their texts. The test covers a callback from a worker thread, connection
 * errors with retry, a normal finish, a message set while loading, and cancel.
 */
package lib.android.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.galleno.lib.ui.R;
import cn.galleno.lib.ui.widget.RequestPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestListenPageTest {

    private RequestPage page;
    private int retries;

    /** The shown part: "content", or the visible parts of the status view. */
    private String shown() {
        // The test treats displayed child 1 as the content view added in the test.
        if (page.getDisplayedChild() == 1) {
            return "content";
        }
        // Parts are appended in a fixed order, each followed by a space; trim removes the last
        // one, so the result compares as one string.
        String parts = "";
        if (page.findViewById(R.id.view_request_loading).getVisibility() == View.VISIBLE) {
            parts += "loading ";
        }
        if (page.findViewById(R.id.view_request_error).getVisibility() == View.VISIBLE) {
            parts += "error:" + text(R.id.tv_error) + " ";
        }
        if (page.findViewById(R.id.tv_retry).getVisibility() == View.VISIBLE) {
            parts += "retry ";
        }
        if (page.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE) {
            parts += "message:" + text(R.id.tv_message) + " ";
        }
        return parts.trim();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void followsTheRequestAndRetries() throws Exception {
        page = new RequestPage(RuntimeEnvironment.getApplication(), null);
        page.addView(new View(RuntimeEnvironment.getApplication()));
        // The page is built in code rather than inflated, so onFinishInflate is called by hand
        // after adding the content child.
        page.onFinishInflate();
        page.setOnClickRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retries++;
            }
        });
        assertEquals("content", shown());

        // Callbacks from another thread change the page once the main thread runs them.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                page.onStartRequest();
            }
        });
        worker.start();
        worker.join();
        // The worker has finished, yet nothing has changed until the main looper runs the posted
        // work.
        assertEquals("content", shown());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loading", shown());

        page.onConnectionError(null);
        // The error view's text follows "error:", and the retry control is shown with it.
        assertEquals("error:网络出错 retry", shown());
        page.findViewById(R.id.tv_retry).performClick();
        assertEquals(1, retries);
        // A fresh request followed by a lost connection must replace the earlier error text.
        page.onStartRequest();
        page.onNoConnection();
        assertEquals("error:无网络连接 retry", shown());

        page.onStartRequest();
        // Finishing a request returns to the content view.
        page.onFinish(1);
        assertEquals("content", shown());

        // A message shown while loading, e.g. that nothing was found, outlasts the end.
        page.onStartRequest();
        page.showMessage("没有数据");
        page.onFinish(2);
        assertEquals("message:没有数据", shown());

        page.onStartRequest();
        page.onCancel();
        assertEquals("content", shown());
        page.showNext();
        assertEquals("content", shown());
    }
}
