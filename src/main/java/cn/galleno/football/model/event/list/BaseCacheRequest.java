/*
 * Base for single cached requests. Responses are unwrapped by ResponseDataParser with this object
 * as error listener, sending goes through a BatchRequestPack, and data is stored in the session's
 * cache manager and kept across logout. No small loading indicator is used.
 */
package cn.galleno.football.model.event.list;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.model.AppSession;

import lib.android.model.request.cache.MainCacheRequest;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.communication.base.RequestPack;

public abstract class BaseCacheRequest extends MainCacheRequest implements ErrorListener {

    @Override
    public Object getBusinessSuccessData(Object responseBody) {
        return new ResponseDataParser().withErrorListener(this).getBusinessSuccessData(responseBody);
    }

    @Override
    protected RequestLiveListener getSmallLoading() {
        return null;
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
