/*
 * Checks a ResizableLruCache of capacity 2 that builds missing values through create() and drops
 * the least recently used entry when full.
 */
package lib.common.model.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ResizableLruCacheTest {

    @Test
    public void createsMissingValuesOnceAndDropsTheLeastRecentlyUsed() {
        final int[] created = new int[1];
        ResizableLruCache<String, Object> cache = new ResizableLruCache<String, Object>(2) {

            @Override
            protected Object create(String key) {
                created[0]++;
                return new Object();
            }
        };
        Object a = cache.get("a");
        cache.get("b");
        // Reading "a" again makes "b" the oldest, so adding "c" creates a third value and evicts
        // "b" while "a" keeps its original object.
        assertSame(a, cache.get("a"));
        cache.get("c");
        assertEquals(3, created[0]);
        assertFalse(cache.getBackedMap().containsKey("b"));
        assertSame(a, cache.get("a"));
        cache.evictAll();
        assertEquals(0, cache.getBackedMap().size());
    }
}
