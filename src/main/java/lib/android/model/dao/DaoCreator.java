package lib.android.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the DAO of the local dictionary tables. Each table is described by a class named after
 * it whose non-final static String fields name its columns (as ReflectionUtil fills them); the
 * id field (else the first field) is the primary key, so a synced row replaces the one with the same id. Every table
 * also gets the sort and update_time columns that the dictionary sync orders and filters by.
 */
public class DaoCreator {

    private static final String[] SYNC_COLUMNS = { "sort", "update_time" };

    private final Context context;
    private final String name;
    private final int version;
    private final Class<?>[] tables;

    public DaoCreator(Context context, String name, int version, Class<?>... tables) {
        this.context = context;
        this.name = name;
        this.version = version;
        this.tables = tables;
    }

    /**
     * Returns a DAO over the database; the tables are created on first use and dropped and
     * created again, empty, when the version rises.
     */
    public AndroidBaseDao createDao() {
        return new AndroidBaseDao(context, name, version) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> table : tables) {
                    db.execSQL(createTableSql(table));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<?> table : tables) {
                    db.execSQL("drop table if exists " + quote(table.getSimpleName()));
                }
                onCreate(db);
            }
        };
    }

    private static String createTableSql(Class<?> table) {
        List<String> columns = new ArrayList<String>();
        for (Field field : table.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == String.class) {
                columns.add(field.getName().equalsIgnoreCase("id") ? 0 : columns.size(), field.getName());
            }
        }
        for (String column : SYNC_COLUMNS) {
            if (!columns.contains(column)) {
                columns.add(column);
            }
        }
        StringBuilder sql = new StringBuilder("create table ").append(quote(table.getSimpleName())).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            String column = columns.get(i);
            sql.append(i > 0 ? ", " : "").append(quote(column)).append(' ').append(columnType(column));
            if (i == 0) {
                sql.append(" primary key");
            }
        }
        return sql.append(')').toString();
    }

    /**
     * Ids, sort and update_time hold numbers, so they compare and order as numbers; other columns
     * keep text as sent.
     */
    private static String columnType(String column) {
        boolean numeric = column.equalsIgnoreCase("id") || column.endsWith("_id")
                || column.equals("sort") || column.equals("update_time");
        return numeric ? "integer" : "text";
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
