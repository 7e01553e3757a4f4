package com.teldetec.api.lib.select;

import com.teldetec.api.lib.model.IdName;

/**
 * Holds the one dictionary list selection in progress, for the list screen opened next to show
 * and complete.
 */
public interface SelectorHolder {

    /**
     * Makes selectable the selection in progress, replacing any earlier one.
     */
    void register(Selectable selectable);

    /**
     * One selection from a dictionary table: which table is listed, under which title, which item
     * is checked and where the picked item goes.
     */
    interface Selectable {

        /**
         * The table class whose rows are listed, one registered with CacheManager.registerTables.
         */
        Class<?> getDictTable();

        CharSequence getDialogTitle();

        /**
         * Receives the item picked.
         */
        void setValue(IdName value);

        /**
         * The id of the item chosen so far, checked in the list; 0 for none.
         */
        int getSelectedId();

        /**
         * The id checked while getSelectedId() returns 0, or null for none.
         */
        Integer getDefaultId();
    }
}
