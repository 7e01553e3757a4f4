package lib.android.model.dao;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.galleno.football.table.fb_dict_boots;
import cn.galleno.football.table.fb_dict_team_tags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dictionary rows written and read with the statements CacheManager uses for a common/cache reply.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoCreatorTest {

    @Test
    public void syncedRowsAreReplacedByIdDeletedAndListedBySort() {
        AndroidBaseDao dao = new DaoCreator(RuntimeEnvironment.getApplication(), "dict.db", 1,
                fb_dict_boots.class, fb_dict_team_tags.class).createDao();
        SQLiteDatabase db = dao.getDatabase(true);
        db.beginTransactionNonExclusive();
        put(db, "fb_dict_boots", "boots_id", "1", "boots", "TF", "sort", "10", "update_time", "100");
        put(db, "fb_dict_boots", "boots_id", "2", "boots", "AG", "sort", "9", "update_time", "200");
        put(db, "fb_dict_boots", "boots_id", "3", "boots", "FG", "sort", "2", "update_time", "150");
        put(db, "fb_dict_boots", "boots_id", "2", "boots", "AG2", "sort", "9", "update_time", "300");
        db.delete("fb_dict_boots", "\"boots_id\"=?", new String[] { "3" });
        put(db, "fb_dict_team_tags", "tag_id", "7", "tag", "fast");
        db.setTransactionSuccessful();
        db.endTransaction();

        assertEquals("2 AG2,1 TF,", list(dao, "select boots_id,boots from fb_dict_boots order by sort"));
        assertEquals("300,", list(dao, "select max(update_time) from fb_dict_boots"));
        assertEquals("7 fast,", list(dao, "select tag_id,tag from fb_dict_team_tags order by sort"));
        assertEquals("null,", list(dao, "select max(update_time) from fb_dict_team_tags"));
    }

    private static void put(SQLiteDatabase db, String table, String... columnValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnValues.length; i += 2) {
            values.put(columnValues[i], columnValues[i + 1]);
        }
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String list(AndroidBaseDao dao, String sql) {
        StringBuilder rows = new StringBuilder();
        Cursor c = dao.rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                rows.append(i > 0 ? " " : "").append(c.getString(i));
            }
            rows.append(',');
        }
        c.close();
        return rows.toString();
    }
}
