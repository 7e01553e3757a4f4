/*
 * Binds each team of the list to an item_team row: the logo is requested through the shared
 * ImageLoader with the teamlogo drawable as placeholder, then the name and member count are set.
 * The list is kept by reference, so changes to it reach the rows the adapter draws afterwards.
 */
package cn.galleno.football.adapter;

import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.ad.TeamInfo;
import cn.galleno.football.model.ImageLoader;

import java.util.List;

import lib.android.model.adapter.ListAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.Singletons;

/**
 * Rows (item_team) of the teams given, in the list's current order: logo, name and member count.
 */
public class TeamAdapter extends ListAdapter<TeamInfo> {

    private final List<TeamInfo> teams;

    public TeamAdapter(List<TeamInfo> teams) {
        this.teams = teams;
    }

    @Override
    protected List<TeamInfo> getData() {
        return teams;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when the teams are reordered.
        return position;
    }

    @Override
    public int getItemViewId(int viewType) {
        return R.layout.item_team;
    }

    @Override
    public View getItemView(int viewType) {
        return null;
    }

    @Override
    protected void display(ViewHolder holder, TeamInfo item, int position) {
        Singletons.get(ImageLoader.class).getRequest(item.getLogo()).into(holder.getImageView(R.id.civ_team_logo))
                .placeholder(R.drawable.teamlogo).commit();
        holder.getTextView(R.id.tv_team_name).setText(item.getName());
        // The count is shown as it came in member_count, followed by the unit 人.
        holder.getTextView(R.id.tv_member_count).setText(item.getMemberCount() + "人");
    }
}
