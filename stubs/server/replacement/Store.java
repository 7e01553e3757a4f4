package replacement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The server's state, in memory: tables of rows keyed by id, each id unique within its table and counting up
 * from 1. Rows are maps of field names to values as the app reads them. Calls run one batch at a time under the
 * store's lock, so APIs need no locking of their own.
 */
public class Store {

    private final Map<String, Map<String, Map<String, Object>>> tables =
            new LinkedHashMap<String, Map<String, Map<String, Object>>>();
    private final Map<String, Long> lastIds = new LinkedHashMap<String, Long>();

    /** The seed file's content: data users can't create in the app. */
    public final Map<String, Object> seed;

    Store(Map<String, Object> seed) {
        this.seed = seed;
    }

    /**
     * Adds the row under a new id, stored in the row under idKey; returns the id. An id held by a row put under its
     * own (a seed row) is skipped.
     */
    public String insert(String table, String idKey, Map<String, Object> row) {
        long id = lastIds.containsKey(table) ? lastIds.get(table) + 1 : 1;
        while (table(table).containsKey(String.valueOf(id))) {
            id++;
        }
        lastIds.put(table, id);
        String key = String.valueOf(id);
        row.put(idKey, key);
        table(table).put(key, row);
        return key;
    }

    /** Stores the row under the given key, replacing any row there. */
    public void put(String table, String key, Map<String, Object> row) {
        table(table).put(key, row);
    }

    /** The row, or null. */
    public Map<String, Object> get(String table, Object id) {
        return table(table).get(text(id));
    }

    /** The row; a missing one is refused with the code and message. */
    public Map<String, Object> need(String table, Object id, int code, String message) throws ApiError {
        Map<String, Object> row = get(table, id);
        if (row == null) {
            throw new ApiError(code, message);
        }
        return row;
    }

    public void delete(String table, Object id) {
        table(table).remove(text(id));
    }

    /** The rows in insertion order. */
    public List<Map<String, Object>> rows(String table) {
        return new ArrayList<Map<String, Object>>(table(table).values());
    }

    /** The rows that match, in insertion order. */
    public List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table).values()) {
            if (filter.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row that matches, or null. */
    public Map<String, Object> first(String table, Predicate<Map<String, Object>> filter) {
        for (Map<String, Object> row : table(table).values()) {
            if (filter.test(row)) {
                return row;
            }
        }
        return null;
    }

    /** The seed's list under the key, or an empty list. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> seedList(String key) {
        Object list = seed.get(key);
        return list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list;
    }

    /** Current time in Unix seconds, as the app's times are. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A value as the app reads it: text, with whole numbers printed without a fraction; null gives "". */
    public static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    /** The membership of the user in the team, or null. */
    public Map<String, Object> member(Object teamId, Object uid) {
        return first("members", m -> same(m.get("t_id"), teamId) && same(m.get("u_id"), uid));
    }

    /** The player's match_stats row for the match, or null. */
    public Map<String, Object> stat(Object matchId, Object uid) {
        return first("match_stats", s -> same(s.get("match_id"), matchId) && same(s.get("u_id"), uid));
    }

    /** Whether two values read the same as text. */
    public static boolean same(Object a, Object b) {
        return text(a).equals(text(b));
    }

    /** The row, or an empty one for null. */
    public static Map<String, Object> orEmpty(Map<String, Object> row) {
        return row == null ? new LinkedHashMap<String, Object>() : row;
    }

    /** A whole number from a stored value; 0 when empty. */
    public static long number(Object value) {
        try {
            return (long) Double.parseDouble(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** part of whole in whole percent; 0 of nothing. */
    public static int percent(long part, long whole) {
        return whole == 0 ? 0 : (int) (part * 100 / whole);
    }

    /** sum / count with one decimal; "0.0" of nothing. */
    public static String average(long sum, long count) {
        return String.format(Locale.ROOT, "%.1f", count == 0 ? 0.0 : (double) sum / count);
    }

    /** A new row from alternating keys and values. */
    public static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private Map<String, Map<String, Object>> table(String name) {
        Map<String, Map<String, Object>> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<String, Map<String, Object>>();
            tables.put(name, table);
        }
        return table;
    }
}
