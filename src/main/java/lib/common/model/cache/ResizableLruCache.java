package lib.common.model.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used cache that creates missing values on get and drops the least recently used
 * entry once more than maxSize are held.
 */
public class ResizableLruCache<K, V> {

    private final int maxSize;
    private final LinkedHashMap<K, V> map;

    public ResizableLruCache(int maxSize) {
        this.maxSize = maxSize;
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > ResizableLruCache.this.maxSize;
            }
        };
    }

    /**
     * Returns the cached value and marks it as recently used. A missing value is made by create and
     * kept unless create returns null.
     */
    public synchronized V get(K key) {
        V value = map.get(key);
        if (value == null) {
            value = create(key);
            if (value != null) {
                map.put(key, value);
            }
        }
        return value;
    }

    /**
     * Makes the value for a missing key; null means none. Subclasses override it.
     */
    protected V create(K key) {
        return null;
    }

    /**
     * Drops every entry.
     */
    public synchronized void evictAll() {
        map.clear();
    }

    /**
     * The map holding the entries, oldest use first. Reading it does not create values; get on it
     * counts as a use.
     */
    public Map<K, V> getBackedMap() {
        return map;
    }
}
