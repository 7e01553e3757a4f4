/*
 * Backs the cache store with one SQLite table: a write upserts one row per key, a read takes its
 * text, and removals delete by key or by the logout flag. Each call gets the database from the
 * DAO, readable for reads and writable for changes.
 */
package lib.android.model.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lib.android.model.dao.AndroidBaseDao;
import lib.common.model.cache.CacheDataManager;

/**
 * Cache of strings kept in an SQLite table of key, text and removeOnLogout. A higher database
 * version drops the entries.
 */
public class SqliteCacheDataManager extends CacheDataManager {

    private static final String TABLE = "cache_data";

    private final AndroidBaseDao dao;

    public SqliteCacheDataManager(Context context, String dbName, int version) {
        dao = new AndroidBaseDao(context, dbName, version) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // key is the primary key, so a key has at most one row, which the replace in
                // writeCache relies on.
                db.execSQL("create table " + TABLE
                        + " (key text primary key, text text, removeOnLogout integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade discards every row and creates the table again, empty; nothing is
                // migrated.
                db.execSQL("drop table if exists " + TABLE);
                onCreate(db);
            }
        };
    }

    @Override
    protected String readCache(String key) {
        Cursor c = dao.getDatabase(false).query(TABLE, new String[] { "text" }, "key=?",
                new String[] { key }, null, null, null);
        try {
            // Null when the key has no row; the finally closes the cursor even if reading fails.
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    protected void writeCache(String key, String text, boolean removeOnLogout) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("text", text);
        // Stored as 1 or 0, which cleanUserCache matches against 1.
        values.put("removeOnLogout", removeOnLogout ? 1 : 0);
        // Writing an existing key replaces its row, so the latest text and flag win.
        dao.getDatabase(true).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void removeCache(String key) {
        dao.getDatabase(true).delete(TABLE, "key=?", new String[] { key });
    }

    @Override
    public void cleanUserCache() {
        // The integer column converts the bound "1" before comparing, so rows stored with 1 match.
        dao.getDatabase(true).delete(TABLE, "removeOnLogout=?", new String[] { "1" });
    }
}
