package cn.galleno.football.ui.fragment;

import cn.galleno.football.R;

import lib.android.model.adapter.ViewHolder;
import lib.common.model.json.JSONObject;

/**
 * Ranking of one team's members by total assists, loaded from the "team/assists" API for the team
 * id given at construction.
 */
public class TopAssistFragment extends TeamBoardFragment {

    public TopAssistFragment(String teamId) {
        super(teamId, "team/assists", R.layout.fragment_top_assist);
    }

    @Override
    protected void bindFigures(ViewHolder holder, JSONObject itemData) {
        holder.getTextView(R.id.tv_right).setText(itemData.optString("all_assists_count"));
    }
}
