package lib.android.view.pull.loadmore;

/**
 * Asks for the next page of a list and shows it loading.
 */
public interface LoadMore {

    /**
     * Called when the next page is wanted, unless it is loading or none follows.
     */
    void setOnLoadMoreListener(Runnable onLoadMoreListener);

    /**
     * Shows the next page loading, or that it is done.
     */
    void setLoading(boolean loading);

    /**
     * Whether a next page follows; none is asked for while not.
     */
    void setHasMore(boolean hasMore);
}
