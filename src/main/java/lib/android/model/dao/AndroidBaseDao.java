package lib.android.model.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database opened on first use. Subclasses create and upgrade the tables.
 */
public abstract class AndroidBaseDao extends SQLiteOpenHelper {

    public AndroidBaseDao(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Returns the database, opened for writing when writable is true.
     */
    public SQLiteDatabase getDatabase(boolean writable) {
        return writable ? getWritableDatabase() : getReadableDatabase();
    }

    /**
     * Runs a query; selectionArgs fill its ? placeholders and may be null. The caller closes the
     * cursor.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }
}
