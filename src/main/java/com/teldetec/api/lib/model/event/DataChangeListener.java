/*
 * Event-bus listener and event naming a table CacheManager has just updated from the server, so
 * listeners can reload it.
 */
package com.teldetec.api.lib.model.event;

public interface DataChangeListener {

	public void onDataChanged(ChangeEvent e);

	public static class ChangeEvent {
		private String tableName;

		public ChangeEvent(String tableName) {
			super();
			this.tableName = tableName;
		}

		public String getTableName() {
			return tableName;
		}

	}

}
