package cn.galleno.lib.ui.presenter;

import android.view.View;
import android.widget.AbsListView;

import com.teldetec.api.lib.paging.PullPagingListView;

import lib.android.view.pull.PullDownSource;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.android.widget.RequestListenPage;

/**
 * A pull-to-refresh paged list whose list view shows the empty view in its place while it has no
 * items. A list that names no id key has no stable order: its next page is asked for as a first
 * page longer by one page.
 */
public abstract class ImageSelectPresenter extends PullPagingListView {

    /**
     * @param emptyView shown instead of the list while it is empty; may be null
     */
    public ImageSelectPresenter(RequestListenPage page, PullDownSource pullDownSource, RefreshHandler refreshHandler,
            LoadMore loadMore, AbsListView listView, View emptyView) {
        super(page, pullDownSource, refreshHandler, loadMore, listView);
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * The field of an item that orders the list for max_id paging; none unless overridden.
     */
    @Override
    protected String getIdKey() {
        return null;
    }
}
