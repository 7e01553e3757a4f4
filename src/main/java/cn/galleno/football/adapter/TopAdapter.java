package cn.galleno.football.adapter;

import cn.galleno.football.R;

import lib.common.model.json.JSONArray;

/**
 * Rows of a team ranking (item_top), one per member of the array given, in its order; the board
 * fragment binds each row.
 */
public abstract class TopAdapter extends BaseJsonArrayAdapter {

    private final JSONArray data;

    public TopAdapter(JSONArray data) {
        this.data = data;
    }

    @Override
    protected JSONArray getData() {
        return data;
    }

    @Override
    public int getItemViewId(int viewType) {
        return R.layout.item_top;
    }
}
