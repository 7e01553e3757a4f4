package lib.android.model.bitmap;

import android.graphics.Bitmap;

/**
 * Hears one bitmap request. Every call comes on the main thread.
 */
public interface LoadHook {

    /**
     * Called on commit, before anything is loaded. Returning false drops the request.
     */
    boolean onStartLoading();

    /**
     * Called with the loaded bitmap.
     */
    void onShow(Bitmap bitmap);

    /**
     * Called when the source cannot be fetched or decoded, or there is none.
     */
    void onError();

    /**
     * Asked before the result is handed over. Returning true drops it silently.
     */
    boolean isAbort();
}
