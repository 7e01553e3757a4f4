package lib.android.model.request.cache;

import android.view.View;

import lib.android.widget.RequestListenPage;
import lib.common.model.communication.base.RequestLiveListener;

/**
 * A cached request that fills a page: the page shows the loading and the errors of the server
 * request when no cached data is shown, and its retry sends the request again.
 */
public abstract class MainCachePageRequest extends MainCacheRequest {

    private final RequestListenPage page;

    public MainCachePageRequest(RequestListenPage page) {
        this.page = page;
        page.setOnClickRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    @Override
    protected RequestLiveListener getPageLoading() {
        return page;
    }
}
