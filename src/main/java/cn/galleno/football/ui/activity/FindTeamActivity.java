/*
 * Two-tab pager of team lists: each tab is a TeamListFragment given an API path and its tab index,
 * with the titles from getTabTitles in the same order.
 */
package cn.galleno.football.ui.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.ui.fragment.TeamListFragment;
import cn.galleno.lib.ui.activity.AbstractTabPagerActivity;

/**
 * 查找球队
 * 
 */
public class FindTeamActivity extends AbstractTabPagerActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_team;
    }

    @Override
    protected int getTabViewId() {
        return R.id.tab;
    }

    @Override
    protected View getPagerView() {
        return findViewById(R.id.vp_team);
    }

    @Override
    protected String[] getTabTitles() {
        return new String[] { "附近的球队", "活跃球队" };
    }

    @Override
    protected Fragment createFragment(int position) {
        // Position 0 loads "nearby/teams"; every other position, here only 1, loads
        // "team/active_team".
        if (position == 0) {
            return new TeamListFragment("nearby/teams", position);
        }
        return new TeamListFragment("team/active_team", position);
    }

    /**
     * Closes the screen; it takes a View so it has the shape of an XML onClick handler.
     */
    public void back(View v) {
        finish();
    }
}
