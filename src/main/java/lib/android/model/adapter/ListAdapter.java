package lib.android.model.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over the list of T that getData returns, read again on every call (null reads as
 * empty). Each row is a {@link ViewHolder} made from getItemViewId or getItemView and filled by
 * display.
 */
public abstract class ListAdapter<T> extends BaseAdapter implements ViewHolderHook {

    protected abstract List<T> getData();

    /**
     * Fills the row with the item at position.
     */
    protected abstract void display(ViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        List<T> data = getData();
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return getData().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent, position, this);
        display(holder, getItem(position), position);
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
