package lib.android.model.adapter;

import lib.common.model.cache.ResizableLruCache;

/**
 * The {@link ComplexItem}s of a complex adapter keyed by their element, made by create on first
 * use; past 200 the least recently shown are dropped.
 */
abstract class ComplexItemCache extends ResizableLruCache<Object, ComplexItem<?>> {

    ComplexItemCache() {
        super(200);
    }

    @Override
    protected abstract ComplexItem<?> create(Object key);
}
