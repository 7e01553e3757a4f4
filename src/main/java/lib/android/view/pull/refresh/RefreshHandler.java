package lib.android.view.pull.refresh;

import lib.android.view.pull.PullDownSource;

/**
 * Follows the pulls of a source and turns a pull released far enough into a refresh.
 */
public interface RefreshHandler extends PullDownSource.Hook {

    /**
     * Called when the user releases a pull that starts a refresh.
     */
    void setOnRefreshListener(Runnable onRefreshListener);

    /**
     * Shows a refresh, or that the refresh is done; a pull started refresh ends this way too.
     */
    void setRefreshing(boolean refreshing);

    /**
     * Whether the refresh showing, or else the last one, was started by the user's pull.
     */
    boolean isStartedByPulling();
}
