package lib.common.model.cache;

/**
 * Receives the result of a cache read and turns the stored text back into data.
 */
public interface CacheDataHook {

    /**
     * Called with the deserialized data of an entry. isNetworkData is false for data read from the
     * cache.
     */
    void onDataLoaded(boolean isNetworkData, Object data);

    /**
     * Called when nothing is stored under the key.
     */
    void onNoData();

    /**
     * Turns the stored text (the toString() of the saved data) back into data.
     */
    Object deserializeData(String data);
}
