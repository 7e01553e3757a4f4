/*
 * Combines the list binding of ListViewPagingHandler with the same JSON parameter paging as
 * ParamPagingHandler. setParams stores the object and calls loadPage, and page_limit and max_id
 * are written into that object afterwards. Requests, cache storage and the environment come from
 * the subclass's getApiClient(). Business errors found during parsing are sent to this object,
 * which acts as the ErrorListener.
 */
package com.teldetec.api.lib.paging;

import android.widget.AbsListView;

import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.core.JsonResponseParser;

import cn.talrolor.net.publish.client.ErrorListener;
import lib.android.model.request.cache.list.PagingParamWrapper;
import lib.android.widget.RequestListenPage;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;

public abstract class ParamPagingListView extends ListViewPagingHandler implements ErrorListener, PagingParamWrapper {
    private JSONObject params;

    public ParamPagingListView(RequestListenPage requestListenView, AbsListView listView) {
        super(requestListenView, listView);
    }

    public void setParams(JSONObject params){
        this.params = params;
        // The paging callbacks below change this object, so it must be set before any page loads.
        loadPage(this);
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
        // The key is the API tag plus the text of the parameter, or the tag with null when there
        // is no parameter.
        return NetworkErrorMessages.formatPair(getApiTag(),requestParam==null?null:requestParam.toString());
    }

    @Override
    public Object getBusinessSuccessData(Object response) {
        return new JsonResponseParser().setErrorCallback(this).getBusinessSuccessData(response);
    }

    @Override
    protected boolean hasStableOrder() {
        return getIdKey()!=null;
    }

    protected abstract BaseAppSuite getApiClient();

    protected abstract String getIdKey();

    @Override
    public void setPageSize(int count) {
        params.put("page_limit",count);
    }

    /**
     * 根据列表最后一条数据设置max_id
     */
    @Override
    public void setMaxIdByTailItem(Object last) {
        JSONObject json = (JSONObject) last;
        // The last item is cast to JSONObject and its id-key value is copied into max_id;
        // removeMaxId removes it again.
        params.put("max_id",json.get(getIdKey()));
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
