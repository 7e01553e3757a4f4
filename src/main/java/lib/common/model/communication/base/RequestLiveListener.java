package lib.common.model.communication.base;

/**
 * Hears how a sent request pack or upload goes. Calls may arrive on any thread.
 */
public interface RequestLiveListener {

    /**
     * Nothing was sent because no network connection is available.
     */
    void onNoConnection();

    /**
     * The requests are on their way.
     */
    void onStartRequest();

    /**
     * No usable reply came: errorValue is the exception, the connection that answered with a
     * failed HTTP status, or the server's error reply.
     */
    void onConnectionError(Object errorValue);

    /**
     * Every result has been handed to its hook.
     */
    void onFinish(Object successValue);

    /**
     * The requests were cancelled; their hooks hear nothing more.
     */
    void onCancel();
}
