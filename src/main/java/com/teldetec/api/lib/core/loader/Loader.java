package com.teldetec.api.lib.core.loader;

import com.teldetec.api.lib.core.CacheManager;
import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.select.SelectorHolder;

import java.util.List;

/**
 * List-selection model over the dictionary lists of a CacheManager, made by registerTables. A
 * screen registers its Selectable here and then opens the list screen, which lists the
 * selection's table and hands the picked item back through select.
 */
public class Loader implements SelectorHolder {

    private final CacheManager manager;
    private Selectable selectable;

    public Loader(CacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void register(Selectable selectable) {
        this.selectable = selectable;
    }

    /**
     * The selection in progress, or null when none is.
     */
    public Selectable getSelectable() {
        return selectable;
    }

    /**
     * The rows of the selection's table, in the table's sort order.
     */
    public List<IdName> getList() {
        return manager.getListByTable(selectable.getDictTable());
    }

    /**
     * Ends the selection in progress and hands it the item picked.
     */
    public void select(IdName item) {
        Selectable current = selectable;
        selectable = null;
        current.setValue(item);
    }
}
