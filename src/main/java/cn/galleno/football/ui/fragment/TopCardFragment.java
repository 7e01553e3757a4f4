package cn.galleno.football.ui.fragment;

import android.view.View;

import cn.galleno.football.R;

import lib.android.model.adapter.ViewHolder;
import lib.common.model.json.JSONObject;

/**
 * Ranking of one team's members by cards, loaded from the "team/cards" API for the team id given at
 * construction: yellow cards in the left column, red cards in the right one.
 */
public class TopCardFragment extends TeamBoardFragment {

    public TopCardFragment(String teamId) {
        super(teamId, "team/cards", R.layout.fragment_top_card);
    }

    @Override
    protected void bindFigures(ViewHolder holder, JSONObject itemData) {
        holder.getTextView(R.id.tv_left).setVisibility(View.VISIBLE);
        holder.getTextView(R.id.tv_left).setText(itemData.optString("all_yellow_card_count"));
        holder.getTextView(R.id.tv_right).setText(itemData.optString("all_red_card_count"));
    }
}
