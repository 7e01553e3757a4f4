package cn.galleno.football.ui.fragment;

import cn.galleno.football.R;

import lib.android.model.adapter.ViewHolder;
import lib.common.model.json.JSONObject;

/**
 * Ranking of one team's members by no-shows (signed up for a match, then absent from it), loaded
 * from the "team/plain" API for the team id given at construction.
 */
public class TopPlainFragment extends TeamBoardFragment {

    public TopPlainFragment(String teamId) {
        super(teamId, "team/plain", R.layout.fragment_top_plain);
    }

    @Override
    protected void bindFigures(ViewHolder holder, JSONObject itemData) {
        holder.getTextView(R.id.tv_right).setText(itemData.optString("plain_count"));
    }
}
