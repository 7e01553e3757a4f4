package lib.android.model.request.cache.list;

import android.view.View;
import android.widget.AbsListView;

import lib.android.view.pull.PullDownSource;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.android.widget.RequestListenPage;
import lib.common.model.communication.base.RequestLiveListener;

/**
 * A pull-to-refresh paged list shown in a list view over a request page: the page shows the
 * loading and the errors of the first page when nothing cached is shown, and its retry loads the
 * first page again.
 */
public abstract class PullListPageHandler extends PullPagingDataHandler {

    private final RequestListenPage requestPage;
    private final AbsListView absListView;

    public PullListPageHandler(PullDownSource pullDownSource, RefreshHandler refreshHandler, LoadMore loadMore,
            RequestListenPage requestPage, AbsListView absListView) {
        super(pullDownSource, refreshHandler, loadMore);
        this.requestPage = requestPage;
        this.absListView = absListView;
        requestPage.setOnClickRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
    }

    protected AbsListView getAbsListView() {
        return absListView;
    }

    @Override
    protected RequestLiveListener getPageLoading() {
        return requestPage;
    }
}
