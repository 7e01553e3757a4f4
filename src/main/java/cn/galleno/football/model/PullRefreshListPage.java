package cn.galleno.football.model;

import android.view.View;
import android.widget.AbsListView;

import com.galleno.lib.core.BaseAppSuite;

import cn.galleno.lib.ui.presenter.ImageSelectPresenter;

import lib.android.view.pull.PullDownSource;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.android.widget.RequestListenPage;

/**
 * Base for pull-to-refresh list pages in this app; the only thing it adds is which app environment
 * the presenter uses.
 */
public abstract class PullRefreshListPage extends ImageSelectPresenter {

    public PullRefreshListPage(RequestListenPage page, PullDownSource view, RefreshHandler refreshHandler, LoadMore loadMoreHandler, AbsListView list, View emptyView) {
        super(page, view, refreshHandler, loadMoreHandler, list, emptyView);
    }

    /**
     * Every subclass shares the environment returned by AppSession.getInstance(), so it gets
     * the same app services as the rest of the app.
     */
    @Override
    protected BaseAppSuite getApiClient() {
        return AppSession.getInstance();
    }
}
