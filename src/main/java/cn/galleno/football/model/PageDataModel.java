package cn.galleno.football.model;

import com.galleno.lib.cache.CachePageRequest;
import com.galleno.lib.core.BaseAppSuite;

import lib.android.widget.RequestListenPage;

/**
 * A cached page request of the app's session: the page shows its loading and errors, and a
 * business error of the reply reaches onRequestError.
 */
public abstract class PageDataModel extends CachePageRequest {

    public PageDataModel(RequestListenPage page) {
        super(page);
    }

    @Override
    protected BaseAppSuite getComponent() {
        return AppSession.getInstance();
    }
}
