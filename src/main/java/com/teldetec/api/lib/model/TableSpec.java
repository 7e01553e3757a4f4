/*
 * Describes a lookup table for CacheManager.registerTables: the table name is the class's simple
 * name, plus the id, name and optional group column names. The three-argument constructor leaves
 * the group column null, so the table is loaded as one flat list.
 */
package com.teldetec.api.lib.model;

public class TableSpec {

	private String tableName;
	private String idColumn;
	private String nameColumn;
	private String groupColumn;

	public TableSpec(Class<?> tableClass, String idColumn, String nameColumn) {
		this(tableClass, idColumn, nameColumn, null);
	}

	public TableSpec(Class<?> tableClass, String idColumn, String nameColumn,
			String groupColumn) {
		tableName = tableClass.getSimpleName();
		this.idColumn = idColumn;
		this.nameColumn = nameColumn;
		this.groupColumn = groupColumn;
	}

	public String getTableName() {
		return tableName;
	}

	public String getIdColumn() {
		return idColumn;
	}

	public String getNameColumn() {
		return nameColumn;
	}

	public String getGroupColumn() {
		return groupColumn;
	}

}
