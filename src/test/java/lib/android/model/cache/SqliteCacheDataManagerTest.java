/*
 * Checks SqliteCacheDataManager with user-flagged and shared entries. It reads them through a hook
 * that answers synchronously and reopens the database by name to show that entries persist. It
 * also shows that removeCache drops a single key and that cleanUserCache removes only the user
 * entries.
 */
package lib.android.model.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import lib.common.model.cache.CacheDataHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteCacheDataManagerTest {

    private static SqliteCacheDataManager open() {
        return new SqliteCacheDataManager(RuntimeEnvironment.getApplication(), "test.cache.db", 1);
    }

    /**
     * The value is taken from the array right after getData returns, so this relies on the hook
     * being called before getData returns.
     */
    private static String read(SqliteCacheDataManager cache, String key) {
        final String[] result = new String[1];
        cache.getData(key, new CacheDataHook() {
            @Override
            public void onDataLoaded(boolean isNetworkData, Object data) {
                result[0] = (String) data;
            }

            @Override
            public void onNoData() {
                result[0] = null;
            }

            @Override
            public Object deserializeData(String data) {
                return data;
            }
        });
        return result[0];
    }

    @Test
    public void userEntriesGoOnCleanUserCacheSharedOnesStay() {
        SqliteCacheDataManager cache = open();
        cache.saveCache("launch", "shared", false);
        cache.saveCache("user/information", "old", false);
        // Saving the same key again replaces its value and makes it a user entry, as the read
        // after cleanUserCache shows.
        cache.saveCache("user/information", "mine", true);
        cache.saveCache("team/lists", "teams", true);
        cache.removeCache("team/lists");
        assertNull(read(cache, "team/lists"));

        // A second manager on the same database name sees what the first one wrote.
        cache = open();
        assertEquals("mine", read(cache, "user/information"));
        cache.cleanUserCache();
        assertNull(read(cache, "user/information"));
        assertEquals("shared", read(cache, "launch"));
    }
}
