package com.teldetec.api.lib.core.loader;

import com.teldetec.api.lib.core.CacheManager;

/**
 * List-selection model over the dictionary lists of a CacheManager, made by registerTables.
 */
public class Loader {

    private final CacheManager manager;

    public Loader(CacheManager manager) {
        this.manager = manager;
    }
}
