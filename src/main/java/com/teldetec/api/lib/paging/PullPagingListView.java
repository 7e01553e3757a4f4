/*
 * Adds pull-to-refresh and load-more to a paged list. PullPagingDataHandler receives the pull
 * source, the refresh handler and the load-more handler, while this class binds the data to an
 * AbsListView and builds requests from a JSON parameter object. setParams stores that object and
 * calls loadPage, and the paging callbacks then write page_limit and max_id into it. Network
 * failures, invalid responses and business errors found while parsing are each shown as error
 * messages through the API client's info handler.
 */
package com.teldetec.api.lib.paging;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.core.JsonResponseParser;

import cn.talrolor.net.publish.client.ErrorListener;
import lib.android.model.request.cache.list.PagingParamWrapper;
import lib.android.model.request.cache.list.PullPagingDataHandler;
import lib.android.view.pull.PullDownSource;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.android.widget.RequestListenPage;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;

public abstract class PullPagingListView extends PullPagingDataHandler implements View.OnClickListener, AdapterView.OnItemClickListener, ErrorListener, PagingParamWrapper {

    private JSONObject params;
    private RequestListenPage pageView;
    private AbsListView listView;
    private BaseAdapter adapter;

    /**
     * list控件的loadmore
     *
     * @param pageView 请求数据的状态页
     * @param holder   下拉刷新的view
     * @param refresh  刷新回调
     * @param loadMore 加载更多
     * @param listView 列表
     */
    public PullPagingListView(RequestListenPage pageView, PullDownSource holder, RefreshHandler refresh, LoadMore loadMore, AbsListView listView) {
        super(holder, refresh, loadMore);
        /**带有header和footer的listView，在onItemClick中需要处理position*/
        listView.setOnItemClickListener(this);
        this.listView = listView;
        this.pageView = pageView;
        // A retry tap on the status page comes back through onClick and calls refresh().
        this.pageView.setOnClickRetryListener(this);
    }

    public void setParams(JSONObject params) {
        this.params = params;
        loadPage(this);
    }

    /**
     * 获取列表
     */
    public AbsListView getListView() {
        return listView;
    }

    /**
     * item是否可点，默认全都可点
     */
    protected boolean canClickPosition(int position) {
        return true;
    }

    /**
     * 获取API列表页面状态
     */
    @Override
    protected RequestLiveListener getPageLoading() {
        return pageView;
    }

    /**
     * 数据准备好之后创建或刷新adapter
     */
    @Override
    protected void onDataPrepared() {
        // The adapter is created and attached only when the first data arrives; later pages only
        // notify it.
        if (adapter == null) {
            adapter = createAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击列表子项
     *
     * @param position item位置
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // ListView positions include header rows; with two headers, a tap at 2 maps to data
            // item 0.
            position -= ((ListView) parent).getHeaderViewsCount();
        }
        // Header taps become negative and footer taps reach or pass the data length; both are
        // ignored, as are positions that canClickPosition rejects.
        if (position >= 0 && canClickPosition(position) && position < getListData().length()) {
            onItemSelected(getListData().getJSONObject(position));
        }
    }

    /**
     * 点击状态页子视图
     */
    @Override
    public void onClick(View view) {
        refresh();
    }

    /**
     * 网络错误
     */
    @Override
    protected void onNoConnection() {
        // Passes null because there is no response data to describe.
        getApiClient().getInfoHandler().showError(NetworkErrorMessages.getNetworkErrorMessage(null));
    }

    /**
     * 非法响应
     */
    @Override
    protected void onConnectionError(Object data) {
        getApiClient().getInfoHandler().showError(NetworkErrorMessages.getNetworkErrorMessage(data));
    }

    /**
     * 业务错误
     */
    @Override
    public void onError(int code, String message) {
        // Called by the JsonResponseParser built in getBusinessSuccessData; only the message is
        // shown.
        getApiClient().getInfoHandler().showError(message);
    }

    @Override
    protected RequestPack createRequest() {
        return getApiClient().getEnvironment().new TextRequest();
    }

    @Override
    protected CacheDataManager getCacheDataManager() {
        return getApiClient().getCacheManager();
    }

    @Override
    protected String getCacheKey() {
        Object requestParam = getRequestParam();
        return NetworkErrorMessages.formatPair(getApiTag(), requestParam == null ? null : requestParam.toString());
    }

    @Override
    public Object getBusinessSuccessData(Object response) {
        // A new parser is made for each response, with this object as its error callback so that
        // business failures reach onError.
        return new JsonResponseParser().setErrorCallback(this).getBusinessSuccessData(response);
    }

    @Override
    protected boolean hasStableOrder() {
        // Order counts as stable only when an id key is given.
        return getIdKey() != null;
    }

    protected abstract BaseAppSuite getApiClient();

    protected abstract void onItemSelected(JSONObject item);

    protected abstract BaseAdapter createAdapter();

    protected abstract String getIdKey();

    @Override
    public void setPageSize(int count) {
        params.put("page_limit", count);
    }

    /**
     * 根据列表最后一条数据设置max_id
     */
    @Override
    public void setMaxIdByTailItem(Object last) {
        JSONObject json = (JSONObject) last;
        // The last item must be a JSONObject; its value under getIdKey() becomes max_id for the
        // next request.
        params.put("max_id", json.get(getIdKey()));
    }

    @Override
    public void removeMaxId() {
        params.remove("max_id");
    }

    @Override
    public Object getParam() {
        return params;
    }

}
