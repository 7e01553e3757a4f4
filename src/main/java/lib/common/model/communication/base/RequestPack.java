package lib.common.model.communication.base;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests gathered to go out together. A subclass decides how they travel: append hands each
 * request to doAppend, send to doSend and cancel to doCancel, and the subclass tells the listener
 * given to send how it goes.
 */
public abstract class RequestPack {

    private static final AtomicInteger lastIdentifier = new AtomicInteger();

    private final int identifier = lastIdentifier.incrementAndGet();
    private RequestLiveListener requestLiveListener;

    /**
     * Adds a request for the api path apiTag. param, which may be null, goes with it; hook, which
     * may be null, receives its result.
     */
    public RequestPack append(String apiTag, Object param, RequestDataHook hook) {
        doAppend(apiTag, param, hook);
        return this;
    }

    /**
     * Sends the appended requests. listener may be null.
     */
    public void send(RequestLiveListener listener) {
        this.requestLiveListener = listener;
        doSend();
    }

    /**
     * Keeps results from reaching the hooks from now on and tells the listener.
     */
    public void cancel() {
        doCancel();
        if (requestLiveListener != null) {
            requestLiveListener.onCancel();
        }
    }

    /**
     * The listener given to send, or null.
     */
    public RequestLiveListener getRequestLiveListener() {
        return requestLiveListener;
    }

    /**
     * A number unique to this pack in the process, handed to the listener's onFinish.
     */
    public int getIdentifier() {
        return identifier;
    }

    protected abstract void doAppend(String apiTag, Object param, RequestDataHook requestDataHook);

    protected abstract void doSend();

    protected abstract void doCancel();
}
