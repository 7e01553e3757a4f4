package lib.android.view.pull.loadmore;

import android.widget.AbsListView;

/**
 * Asks for the next page whenever the list shows its last item, as the scroll listener of the
 * list, unless a page is loading or none follows. The view shows the loading.
 */
public class AutoLoadMore implements LoadMore, AbsListView.OnScrollListener {

    private final LoadMoreView loadMoreView;
    private Runnable onLoadMoreListener;
    private boolean loading;
    private boolean hasMore = true;

    public AutoLoadMore(LoadMoreView loadMoreView, AbsListView listView) {
        this.loadMoreView = loadMoreView;
        listView.setOnScrollListener(this);
    }

    @Override
    public void setOnLoadMoreListener(Runnable onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading != this.loading) {
            this.loading = loading;
            if (loading) {
                loadMoreView.onStartLoading();
            } else {
                loadMoreView.onStopLoading();
            }
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && !loading && onLoadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onLoadMoreListener.run();
        }
    }
}
