package lib.android.model.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lib.common.model.cache.ResizableLruCache;
import lib.common.model.json.JSONArray;

/**
 * Adapter over the JSON array that getData returns (null reads as empty), whose rows are drawn by
 * {@link ComplexItem}s: createComplexItem makes one per element on first display, and the cache
 * keeps it for later binds of the same element.
 */
public abstract class ComplexJsonItemAdapter extends BaseAdapter implements ViewHolderHook {

    /**
     * How many items the cache keeps, least recently shown dropped first.
     */
    private static final int CACHE_SIZE = 200;

    private final ResizableLruCache<Object, ComplexItem<?>> cache = new ResizableLruCache<Object, ComplexItem<?>>(CACHE_SIZE) {
        @Override
        protected ComplexItem<?> create(Object key) {
            return createComplexItem(key);
        }
    };

    protected abstract JSONArray getData();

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
    public int getCount() {
        JSONArray data = getData();
        return data == null ? 0 : data.length();
    }

    @Override
    public Object getItem(int position) {
        return getData().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent, position, this);
        cache.get(getItem(position)).bind(holder, position);
        return holder.getConvertView();
    }

    /**
     * Rows are always reused.
     */
    @Override
    public boolean onRebind(ViewHolder holder, int position) {
        return true;
    }
}
