package lib.common.model.cache;

/**
 * Key/value cache of strings. Data is stored as its toString() text and read back through the
 * hook's deserializeData. Subclasses supply the storage.
 */
public abstract class CacheDataManager {

    /**
     * Reads the text stored under the key, or null when there is none.
     */
    protected abstract String readCache(String key);

    /**
     * Stores the text under the key, replacing any earlier entry.
     */
    protected abstract void writeCache(String key, String text, boolean removeOnLogout);

    /**
     * Removes the entry stored under the key, if any.
     */
    public abstract void removeCache(String key);

    /**
     * Removes every entry that was saved with removeOnLogout, and keeps the others.
     */
    public abstract void cleanUserCache();

    /**
     * Reads the entry on the calling thread. The hook gets onNoData when nothing is stored,
     * otherwise onDataLoaded(false, deserializeData(text)).
     */
    public void getData(String key, CacheDataHook hook) {
        String text = readCache(key);
        if (text == null) {
            hook.onNoData();
        } else {
            hook.onDataLoaded(false, hook.deserializeData(text));
        }
    }

    /**
     * Stores data.toString() under the key. Entries saved with removeOnLogout belong to the
     * logged-in user and go with cleanUserCache.
     */
    public void saveCache(String key, Object data, boolean removeOnLogout) {
        writeCache(key, data.toString(), removeOnLogout);
    }
}
