package lib.android.model.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lib.common.model.json.JSONArray;

/**
 * Adapter over the JSON array that getData returns, read again on every call (null reads as
 * empty). Each row is a {@link ViewHolder} made from getItemViewId or getItemView and filled by
 * display with the array's element (a JSONObject for an array of objects).
 */
public abstract class JsonArrayAdapter extends BaseAdapter implements ViewHolderHook {

    protected abstract JSONArray getData();

    /**
     * Fills the row with the element at position.
     */
    protected abstract void display(ViewHolder holder, Object item, int position);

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
