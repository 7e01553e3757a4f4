package lib.android.entity;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared executor for background work. Each task runs at once on an idle or a new
 * thread, so a task that blocks on the network never holds up another; threads idle for a minute
 * end.
 */
public class DefaultExecutor extends ThreadPoolExecutor {

    public DefaultExecutor() {
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }
}
