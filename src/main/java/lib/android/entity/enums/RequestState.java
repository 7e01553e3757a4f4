package lib.android.entity.enums;

/**
 * The stages of a request as a RequestLiveListener sees them.
 */
public enum RequestState {
    Start,
    Finish,
    /**
     * The connection failed or the response could not be read.
     */
    Error,
    /**
     * No network was available, so the request was not sent.
     */
    NoConnection,
    Cancel
}
