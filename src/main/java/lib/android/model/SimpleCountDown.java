package lib.android.model;

import lib.android.entity.MainHandler;
import lib.common.model.Singletons;

/**
 * Counts down on the main thread from the moment it is created: onCounterChange gets count,
 * count - 1, ... 1, one interval apart, and onFinish follows one interval after 1. stop ends the
 * count without calling onFinish.
 */
public abstract class SimpleCountDown {

    private int counter;
    private final long intervalMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (counter > 0) {
                onCounterChange(counter--);
                Singletons.get(MainHandler.class).postDelayed(this, intervalMillis);
            } else {
                onFinish();
            }
        }
    };

    /**
     * @param count          the number to count down from
     * @param intervalMillis the time between two numbers
     */
    public SimpleCountDown(int count, long intervalMillis) {
        this.counter = count;
        this.intervalMillis = intervalMillis;
        Singletons.get(MainHandler.class).post(tick);
    }

    /**
     * Ends the count; neither callback is called afterwards.
     */
    public void stop() {
        Singletons.get(MainHandler.class).removeCallbacks(tick);
    }

    protected abstract void onFinish();

    /**
     * @param div the number now shown, from count down to 1
     */
    protected abstract void onCounterChange(int div);
}
