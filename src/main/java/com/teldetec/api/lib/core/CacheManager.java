/*
 * Keeps lookup tables from a local SQLite database in memory and keeps them in step with the
 * server. initCache opens the DAO and asks "common/cache" for rows newer than the newest local
 * update_time. onResponseData applies the returned rows in one transaction and posts a ChangeEvent
 * for each table it touched; listeners added by bindTableCache and registerTables rebuild their
 * in-memory copies when those events arrive. The logged-in user's profile JSON is also held here,
 * kept in user preferences and replaced from "user/profile" responses. initCache must run before
 * the table methods, which all use the DAO.
 */
package com.teldetec.api.lib.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.galleno.lib.core.AppEnvironment;
import com.galleno.lib.core.BaseAppSuite;
import com.teldetec.api.lib.model.TableSpec;
import com.teldetec.api.lib.model.event.DataChangeListener;
import com.teldetec.api.lib.model.event.UserProfileListener;
import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.core.loader.Loader;
import com.teldetec.api.lib.region.RegionSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lib.android.model.dao.AndroidBaseDao;
import lib.android.model.dao.DaoCreator;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.EventBus;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.util.ReflectionUtil;

public abstract class CacheManager extends AppEnvironment {

	/**
	 * Preference key under which the profile JSON is stored between sessions.
	 */
	private static final String INFO_KEY = CacheManager.class.getSimpleName()
			+ ".my.info";

	private AndroidBaseDao dao;
	private RegionSelector tableCache;
	private Loader loader;
	/**
	 * Each registered table lands in one of these two maps: listsByTable when its TableSpec has no
	 * group column, groupedByTable (lists keyed by group id) when it has one.
	 */
	private Map<String, List<IdName>> listsByTable;
	private Map<String, SparseArray<List<IdName>>> groupedByTable;
	private Map<String, String> keyValues;
	private JSONObject info;

	/**
	 * info is set only when logged in; otherwise it stays null and getInfo and putInfo throw
	 * CheckedNullPointerException. DataChangeListener is added to the event bus as a subscriber
	 * interface, which later register and post calls here rely on.
	 */
	public CacheManager(BaseAppSuite suite) {
		super(suite);
		if (suite.isLogined()) {
			String my = suite.getUserPreferences().getString(INFO_KEY, null);
			if (my != null) {
				info = new JSONObject(my);
			} else {
				info = new JSONObject();
			}
		}
		Singletons.get(EventBus.class).addSubscriberInterface(
				DataChangeListener.class);
	}

	public JSONObject getInfo() throws CheckedNullPointerException {
		CheckedNullPointerException.check(info);
		return info;
	}

	/**
	 * When not logged in, nothing is written and the current info is returned unchanged; otherwise
	 * the value is stored and the whole object is saved to preferences.
	 */
	public JSONObject putInfo(String key, String value)
			throws CheckedNullPointerException {
		CheckedNullPointerException.check(info);
		if (isLoggedIn()) {
			info.put(key, value);
			saveInfo();
		}
		return info;
	}

	/**
	 * The file's absolute path is stored under every given key, but only when publishFiles returns
	 * true.
	 */
	public void recordFiles(int type, File file, String... keys)
			throws CheckedNullPointerException {
		if (isLoggedIn()) {
			if (publishFiles(type, 0, file)) {
				for (String key : keys) {
					putInfo(key, file.getAbsolutePath());
				}
			}
		}
	}

	private void saveInfo() {
		if (isLoggedIn()) {
			suite.getUserPreferences().edit()
					.putString(INFO_KEY, info.toString()).commit();
		}
	}

	/**
	 * The request carries the largest update_time across all given tables; for example, maxima of
	 * 100 and 250 send 250. With no tables only the DAO is created. The guaranteed request's reply
	 * comes back through onResponseData as "common/cache".
	 */
	public void initCache(DaoCreator daoCreator, Class<?>... tables) {
		dao = daoCreator.createDao();
		if (tables.length > 0) {
			long updateTime = 0;
			for (Class<?> table : tables) {
				ReflectionUtil.initStaticStringFields(table);
				Cursor c = dao.rawQuery(
						String.format("select max(update_time) from %s",
								table.getSimpleName()), null);
				if (c.moveToNext()) {
					updateTime = Math.max(updateTime, c.getLong(0));
				}
				c.close();
			}
			new TextRequest()
					.guaranteed()
					.append("common/cache",
							new JSONObject().put("update_time", updateTime),
							null).send(null);
		}
	}

	/**
	 * Only one table is bound at a time. On a ChangeEvent for that table the selector is rebuilt
	 * from the database rather than patched.
	 */
	public void bindTableCache(Class<?> table) {
		final String tableName = table.getSimpleName();
		tableCache = new RegionSelector(dao, tableName);
		try {
			Singletons.get(EventBus.class).register(
					new DataChangeListener() {

						@Override
						public void onDataChanged(ChangeEvent e) {
							if (e.getTableName().equals(tableName)) {
								tableCache = new RegionSelector(dao, tableName);
							}
						}
					});
		} catch (Exception e) {
			getLogger().handleException(e);
		}
	}

	/**
	 * Both maps are replaced, then each table is loaded at once and reloaded on every ChangeEvent
	 * for its name. The Loader is built last, after the maps are filled.
	 */
	public void registerTables(TableSpec... tables) {
		listsByTable = new HashMap<String, List<IdName>>(tables.length);
		groupedByTable = new HashMap<String, SparseArray<List<IdName>>>(
				tables.length);
		for (final TableSpec table : tables) {
			loadTable(table);
			try {
				Singletons.get(EventBus.class).register(
						new DataChangeListener() {
							@Override
							public void onDataChanged(ChangeEvent e) {
								if (e.getTableName().equals(table.getTableName())) {
									loadTable(table);
								}
							}
						});
			} catch (Exception e) {
				getLogger().handleException(e);
			}
		}
		loader = new Loader(this);
	}

	/**
	 * Rows come back ordered by the sort column. In the grouped case each group keeps that order;
	 * for example, rows (1,A,10),(2,B,20),(3,C,10) give group 10 = [A,C] and group 20 = [B].
	 */
	private void loadTable(TableSpec table) {
		if (table.getGroupColumn() == null) {
			Cursor c = dao.rawQuery(
					String.format("select %s,%s from %s order by sort",
							table.getIdColumn(), table.getNameColumn(),
							table.getTableName()), null);
			List<IdName> list = new ArrayList<IdName>(c.getCount());
			while (c.moveToNext()) {
				list.add(new IdName(c.getInt(0), c.getString(1)));
			}
			c.close();
			listsByTable.put(table.getTableName(), list);
		} else {
			Cursor c = dao.rawQuery(String.format(
					"select %s,%s,%s from %s order by sort",
					table.getIdColumn(), table.getNameColumn(),
					table.getGroupColumn(), table.getTableName()), null);
			SparseArray<List<IdName>> list = new SparseArray<List<IdName>>();
			while (c.moveToNext()) {
				int group = c.getInt(2);
				List<IdName> groupList = list.get(group);
				if (groupList == null) {
					groupList = new LinkedList<IdName>();
					list.put(group, groupList);
				}
				groupList.add(new IdName(c.getInt(0), c.getString(1)));
			}
			c.close();
			groupedByTable.put(table.getTableName(), list);
		}
	}

	/**
	 * Reads the fixed columns key and value. With duplicate keys, whichever row is read last wins.
	 */
	public void loadKeyValues(Class<?> table) {
		keyValues = new HashMap<String, String>();
		Cursor c = dao.rawQuery(String.format("select %s,%s from %s",
				"key", "value", table.getSimpleName()), null);
		while (c.moveToNext()) {
			keyValues.put(c.getString(0), c.getString(1));
		}
		c.close();
	}

	/**
	 * loadKeyValues must have run first. An unknown key yields null.
	 */
	public String getKeyValue(String key) {
		return keyValues.get(key);
	}

	/**
	 * A flat table returns the cached list itself. A grouped table is joined in ascending
	 * group-key order, the order SparseArray keeps; for example, 10=[A,C] and 20=[B] give [A,C,B].
	 * An unregistered table gives null.
	 */
	public List<IdName> getListByTable(Class<?> table) {
		List<IdName> list = listsByTable.get(table.getSimpleName());
		if (list == null) {
			SparseArray<List<IdName>> groupedList = groupedByTable.get(table
					.getSimpleName());
			if (groupedList != null) {
				list = new LinkedList<IdName>();
				for (int i = 0; i < groupedList.size(); i++) {
					list.addAll(groupedList.get(groupedList.keyAt(i)));
				}
			}
		}
		return list;
	}

	/**
	 * Null when the table is not grouped or has no rows in that group.
	 */
	public List<IdName> getListByGroup(Class<?> table, int group) {
		SparseArray<List<IdName>> groupedList = groupedByTable.get(table
				.getSimpleName());
		return groupedList != null ? groupedList.get(group) : null;
	}

	public AndroidBaseDao getDao() {
		return dao;
	}

	public RegionSelector getTableCache() {
		return tableCache;
	}

	public Loader getLoader() {
		return loader;
	}

	@Override
	protected void onResponseData(String responseUrl, Object data) {
		if ("user/profile".equals(responseUrl)) {
			// A profile whose u_id differs from the current session's uid is ignored.
			if (((JSONObject) data).optString("u_id").equals(suite.getUid())) {
				info = (JSONObject) data;
				saveInfo();
				try {
					Singletons.get(EventBus.class).post(
							new UserProfileListener.ProfileEvent(info));
				} catch (Exception e) {
					suite.getInfoHandler().handleException(e);
				}
			}
		} else if ("common/cache".equals(responseUrl)) {
			JSONObject json = (JSONObject) data;
			ContentValues values = new ContentValues();
			// The database is opened only when some table has rows, so an empty response never
			// touches it.
			SQLiteDatabase db = null;
			try {
			for (String table : json.keySet()) {
				JSONArray array = json.getJSONArray(table);
				if (array.length() > 0) {
					db = beginTransaction(db);
					Set<String> columns = getTableColumns(db, table);
					// Tables missing from the local database are skipped, although the transaction
					// may already be open.
					if (columns == null) {
						continue;
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject fields = array.getJSONObject(i);
						// status "2" marks a deleted row, identified by its first field
						if (fields.get("status").equals("2")) {
							for (String key : fields.keySet()) {
								if (columns.contains(key)) {
									db.delete(
											table,
											String.format("\"%s\"=?", key),
											new String[] { fields.getString(key) });
								}
								break;
							}
						} else {
							// One ContentValues object is reused for every row, so it must be
							// cleared before each one.
							values.clear();
							// A row holding any column unknown locally is dropped whole rather
							// than half-inserted; "status" is never written. CONFLICT_REPLACE
							// overwrites an existing row that clashes on a unique key.
							boolean knownColumns = true;
							for (String key : fields.keySet()) {
								if (!key.equals("status")) {
									if (!columns.contains(key)) {
										knownColumns = false;
										break;
									}
									values.put(key, fields.getString(key));
								}
							}
							if (knownColumns) {
								db.insertWithOnConflict(table, null, values,
										SQLiteDatabase.CONFLICT_REPLACE);
							}
						}
					}
					// The event is posted while the transaction is still open, before
					// setTransactionSuccessful, so reloading listeners query within it.
					try {
						Singletons.get(EventBus.class).post(
								new DataChangeListener.ChangeEvent(table));
					} catch (Exception e) {
						getLogger().handleException(e);
					}
				}
			}
			// The transaction is marked successful only after every table is processed; an
			// exception skips this and endTransaction rolls everything back.
			if (db != null) {
				db.setTransactionSuccessful();
			}
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Returns null when sqlite_master has no table of that name. Otherwise a zero-row select reads
	 * the column names; double quotes in the name are doubled so it stays one quoted identifier.
	 */
	private Set<String> getTableColumns(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery(
				"select name from sqlite_master where type='table' and name=?",
				new String[] { table });
		boolean exists;
		try {
			exists = c.moveToNext();
		} finally {
			c.close();
		}
		if (!exists) {
			return null;
		}
		c = db.rawQuery("select * from \"" + table.replace("\"", "\"\"")
				+ "\" limit 0", null);
		try {
			return new HashSet<String>(Arrays.asList(c.getColumnNames()));
		} finally {
			c.close();
		}
	}

	/**
	 * Opens the database and starts a non-exclusive transaction on the first call only; later
	 * calls return the same handle, so one response shares one transaction.
	 */
	private SQLiteDatabase beginTransaction(SQLiteDatabase db) {
		if (db == null) {
			db = dao.getDatabase(true);
			db.beginTransactionNonExclusive();
		}
		return db;
	}

}
