/*
 * Base for pull-to-refresh list pages, built like BaseCacheRequest: same parser, batch sender,
 * session cache and logout policy. It adds a cache key made from the API tag and params, and shows
 * network failures through the session's info handler. An optional no-data view becomes the list's
 * empty view.
 */
package cn.galleno.football.model.event.list;

import android.view.View;
import android.widget.AbsListView;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;

import com.galleno.lib.util.NetworkErrorMessages;

import lib.android.model.request.cache.list.PullListPageHandler;
import lib.android.view.pull.PullDownSource;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.android.widget.RequestListenPage;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;

public abstract class BaseListPageHandler extends PullListPageHandler implements ErrorListener {

    public BaseListPageHandler(PullDownSource pullDownSource, RefreshHandler refreshHandler, LoadMore loadMore, RequestListenPage requestPage, AbsListView absListView, View noDataView) {
        super(pullDownSource, refreshHandler, loadMore, requestPage, absListView);
        // A null noDataView leaves the list with no empty view.
        if (noDataView != null) {
            getAbsListView().setEmptyView(noDataView);
        }
    }

    /* 无数据视图的 id */
    protected int getNoDataViewId() {
        return R.id.no_data;
    }

    @Override
    protected String getCacheKey() {
        // Removes _os, which BatchRequestPack adds to every request's params, so the key reflects
        // only the caller's own parameters. This removal changes the param object itself. The key
        // is the tag, an @, then the params' string form, or tag@null when there are no params.
        JSONObject request = (JSONObject) getRequestParam();
        if (request != null) {
            request.remove("_os");
        }
        return String.format("%s@%s", getApiTag(), request == null ? null : request);
    }

    @Override
    public Object getBusinessSuccessData(Object responseBody) {
        return new ResponseDataParser().withErrorListener(this).getBusinessSuccessData(responseBody);
    }

    @Override
    protected void onNoConnection() {
        // No connection object exists here, so null is passed to get the general message.
        AppSession.getInstance().getInfoHandler().showMessage(NetworkErrorMessages.getNetworkErrorMessage(null));
    }

    @Override
    protected void onConnectionError(Object connection) {
        AppSession.getInstance().getInfoHandler().showError(NetworkErrorMessages.getNetworkErrorMessage(connection));
    }

    @Override
    protected RequestPack createRequest() {
        return new BatchRequestPack();
    }

    @Override
    protected CacheDataManager getCacheDataManager() {
        return AppSession.getInstance().getCacheManager();
    }

    @Override
    protected boolean ifRemoveCacheOnLogout() {
        return false;
    }

    @Override
    public void onError(int errno, String msg) {
        AppSession.getInstance().getInfoHandler().showError(msg);
    }

}
