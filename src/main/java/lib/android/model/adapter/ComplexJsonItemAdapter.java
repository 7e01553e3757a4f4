package lib.android.model.adapter;

import lib.common.model.cache.ResizableLruCache;

/**
 * {@link JsonArrayAdapter} whose rows are drawn by {@link ComplexItem}s: createComplexItem makes one
 * per element on first display, and the cache keeps it for later binds of the same element.
 */
public abstract class ComplexJsonItemAdapter extends JsonArrayAdapter {

    private final ComplexItemCache cache = new ComplexItemCache() {
        @Override
        protected ComplexItem<?> create(Object key) {
            return createComplexItem(key);
        }
    };

    /**
     * Makes the item that draws the element.
     */
    protected abstract ComplexItem<?> createComplexItem(Object data);

    /**
     * The items made so far, keyed by their element.
     */
    public ResizableLruCache<Object, ComplexItem<?>> getCache() {
        return cache;
    }

    @Override
    protected void display(ViewHolder holder, Object item, int position) {
        cache.get(item).bind(holder, position);
    }
}
