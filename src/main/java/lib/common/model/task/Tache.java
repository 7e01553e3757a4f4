package lib.common.model.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A worker that processes queued inputs one at a time, in the order they entered, on the thread
 * that runs it. run takes inputs until exit; the exit signal given to the constructor is an input
 * that is never processed but only wakes the worker to stop.
 */
public abstract class Tache<T> implements Runnable {

    private T exitSignal;
    private BlockingQueue<T> queue;

    /**
     * capacity bounds the queue, so that enter blocks while it is full; 0 leaves it unbounded.
     */
    public Tache(T exitSignal, int capacity) {
        this.exitSignal = exitSignal;
        this.queue = capacity > 0 ? new LinkedBlockingQueue<T>(capacity) : new LinkedBlockingQueue<T>();
    }

    /**
     * Queues an input for processing.
     */
    public void enter(T input) throws InterruptedException {
        queue.put(input);
    }

    /**
     * Stops the worker. With discardPending true the inputs still queued are dropped; otherwise
     * they are processed first. An input being processed is finished either way.
     */
    public void exit(boolean discardPending) throws InterruptedException {
        if (discardPending) {
            queue.clear();
        }
        queue.put(exitSignal);
    }

    @Override
    public void run() {
        try {
            T input;
            while ((input = queue.take()) != exitSignal) {
                process(input);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected abstract void process(T input);
}
