/*
 * Supplies request parameters, caching and response parsing for a paging loader that has no list
 * view. setParams stores the JSON object and starts loadPage. The paging callbacks then write
 * page_limit and max_id into that same object, so params must be set before any of them run.
 */
package com.teldetec.api.lib.paging;

import lib.android.model.request.cache.list.PagingDataHandler;
import lib.android.model.request.cache.list.PagingParamWrapper;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;

import cn.talrolor.net.publish.client.ErrorListener;
import com.galleno.lib.util.NetworkErrorMessages;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.core.JsonResponseParser;

/**
 * 翻页请求操作类
 */
public abstract class ParamPagingHandler extends PagingDataHandler implements ErrorListener, PagingParamWrapper {

    private JSONObject params;

    public ParamPagingHandler(){
    }

    public void setParams(JSONObject params){
        this.params = params;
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
        // The cache key joins the API tag with the text of the request parameter, or with null
        // when there is none.
        return NetworkErrorMessages.formatPair(getApiTag(),requestParam==null?null:requestParam.toString());
    }

    @Override
    public Object getBusinessSuccessData(Object response) {
        return new JsonResponseParser().setErrorCallback(this).getBusinessSuccessData(response);
    }

    @Override
    protected boolean hasStableOrder() {
        // Order counts as stable only when the subclass names an id key.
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
        // The last loaded item's value under getIdKey() is sent as max_id.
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
