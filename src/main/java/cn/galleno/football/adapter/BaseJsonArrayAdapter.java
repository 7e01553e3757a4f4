package cn.galleno.football.adapter;

import android.view.View;

import lib.android.model.adapter.JsonArrayAdapter;

/**
 * JSON array adapter whose rows are always inflated from getItemViewId and whose ids are their
 * positions; subclasses give the array, the layout and the binding.
 */
public abstract class BaseJsonArrayAdapter extends JsonArrayAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getItemView(int viewType) {
        return null;
    }
}
