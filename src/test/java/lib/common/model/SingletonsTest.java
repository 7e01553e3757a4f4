/*
 * Checks that Singletons.get gives eight threads that make their first call together a single
 * instance, with Slow counting constructor runs and sleeping to keep construction in progress
 * while the others call.
 */
package lib.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SingletonsTest {

    /**
     * Static so the count covers every construction made through Singletons.
     */
    static final AtomicInteger created = new AtomicInteger();

    public static class Slow {
        public Slow() throws InterruptedException {
            created.incrementAndGet();
            // Holds the first construction open for 50 ms, so other threads call get while it is
            // still unfinished.
            Thread.sleep(50);
        }
    }

    @Test
    public void concurrentFirstCallsShareOneInstance() throws Exception {
        // Every thread waits on this latch, so all calls start as close together as possible.
        final CountDownLatch start = new CountDownLatch(1);
        final List<Object> seen = new ArrayList<Object>();
        List<Thread> threads = new ArrayList<Thread>();
        for (int i = 0; i < 8; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        start.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    Object instance = Singletons.get(Slow.class);
                    // The list is a plain ArrayList, so adds from several threads are synchronized
                    // on it.
                    synchronized (seen) {
                        seen.add(instance);
                    }
                }
            });
            t.start();
            threads.add(t);
        }
        start.countDown();
        for (Thread t : threads) {
            t.join();
        }
        assertEquals(1, created.get());
        assertEquals(8, seen.size());
        for (Object instance : seen) {
            // Each thread's instance must be the same object a later call returns.
            assertSame(Singletons.get(Slow.class), instance);
        }
        assertSame(Singletons.get(EventBus.class), Singletons.get(EventBus.class));
    }
}
