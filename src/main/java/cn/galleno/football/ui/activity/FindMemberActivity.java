/*
 * Two-tab pager of player lists: each tab is a MemberListFragment given an API path and its tab
 * index, with the titles from getTabTitles in the same order.
 */
package cn.galleno.football.ui.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.ui.fragment.MemberListFragment;
import cn.galleno.lib.ui.activity.AbstractTabPagerActivity;

/**
 * 查找球员
 * 
 */
public class FindMemberActivity extends AbstractTabPagerActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_member;
    }

    @Override
    protected int getTabViewId() {
        return R.id.tab;
    }

    @Override
    protected View getPagerView() {
        return findViewById(R.id.vp_member);
    }

    @Override
    protected String[] getTabTitles() {
        return new String[] { "为你推荐", "活跃球员" };
    }

    @Override
    protected Fragment createFragment(int position) {
        // Position 0 loads "nearby/users"; every other position, here only 1, loads
        // "user/active_user".
        if (position == 0) {
            return new MemberListFragment("nearby/users", position);
        }
        return new MemberListFragment("user/active_user", position);
    }

    /**
     * Closes the screen; it takes a View so it has the shape of an XML onClick handler.
     */
    public void back(View v) {
        finish();
    }
}
