package lib.android.model.request.cache.list;

import lib.android.entity.MainHandler;
import lib.android.view.pull.PullDownSource;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;

/**
 * A paged list with pull-to-refresh and load-more: pulling down the source past the refresh
 * handler's threshold loads the first page again, reaching the end of the list loads the next one.
 * The refresh handler shows the refresh until the first page has loaded, the load-more the loading
 * of a next page and whether more pages follow.
 */
public abstract class PullPagingDataHandler extends PagingDataHandler {

    private final RefreshHandler refreshHandler;
    private final LoadMore loadMore;

    public PullPagingDataHandler(PullDownSource pullDownSource, RefreshHandler refreshHandler, final LoadMore loadMore) {
        this.refreshHandler = refreshHandler;
        this.loadMore = loadMore;
        pullDownSource.addHook(refreshHandler);
        refreshHandler.setOnRefreshListener(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        loadMore.setOnLoadMoreListener(new Runnable() {
            @Override
            public void run() {
                if (loadNextPage()) {
                    loadMore.setLoading(true);
                }
            }
        });
    }

    /**
     * Shows the refresh and loads the first page again after delayMillis.
     */
    public void refresh(int delayMillis) {
        refreshHandler.setRefreshing(true);
        Singletons.get(MainHandler.class).postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, delayMillis);
    }

    protected RefreshHandler getRefreshHandler() {
        return refreshHandler;
    }

    /**
     * The refresh handler and the load-more show the loading themselves.
     */
    @Override
    protected RequestLiveListener getSmallLoading() {
        return null;
    }

    @Override
    void onLoadEnd(boolean nextPage) {
        if (nextPage) {
            loadMore.setLoading(false);
        } else {
            refreshHandler.setRefreshing(false);
        }
        loadMore.setHasMore(hasMore());
    }
}
