package lib.android.view.pull.refresh;

/**
 * The state of a pull-to-refresh.
 */
public enum RefreshState {
    /**
     * Pulled less than the threshold: releasing gives up.
     */
    PullToRefresh,
    /**
     * Pulled to the threshold or further: releasing refreshes.
     */
    ReleaseToRefresh,
    /**
     * Refreshing until told it is done.
     */
    Refreshing,
    /**
     * Not pulled, or going back after a pull or a refresh.
     */
    Reset
}
