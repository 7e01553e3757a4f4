package cn.galleno.football.ui.fragment;

import android.view.View;

import cn.galleno.football.R;

import lib.android.model.adapter.ViewHolder;
import lib.common.model.json.JSONObject;

/**
 * Ranking of one team's members by attendance, the share of the team's played matches each took part
 * in, loaded from the "team/attend" API for the team id given at construction.
 */
public class TopAttendFragment extends TeamBoardFragment {

    public TopAttendFragment(String teamId) {
        super(teamId, "team/attend", R.layout.fragment_top_attend);
    }

    @Override
    protected void bindFigures(ViewHolder holder, JSONObject itemData) {
        holder.getTextView(R.id.tv_left).setVisibility(View.VISIBLE);
        holder.getTextView(R.id.tv_left).setText(itemData.optString("match_count"));
        holder.getTextView(R.id.tv_right).setText(itemData.optString("attend") + "%");
    }
}
