/*
 * Hosts two tabs, private chat and notices, in a ViewPager from activity_msg. The tab-pager base
 * asks createFragment for each position and uses the tab view id and titles given here.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.ui.fragment.MemberMsgFragment;
import cn.galleno.football.ui.fragment.NoticeFragment;
import cn.galleno.lib.ui.activity.AbstractTabPagerActivity;
import cn.galleno.lib.ui.widget.TabView;

/**
 * 消息
 *
 */
public class MessageActivity extends AbstractTabPagerActivity {
    private Boolean pendingTab;
    private TabView tabView;

    @Override
    protected View getPagerView() {
        return getViewPager();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the tab widget so that createFragment can hand it to both fragments.
        tabView = (TabView) findViewById(getTabViewId());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg;
    }

    @Override
    protected String[] getTabTitles() {
        return new String[]{"私聊","通知"};
    }

    protected ViewPager getViewPager() {
        return (ViewPager) this.findViewById(R.id.vp);
    }

    @Override
    protected int getTabViewId() {
        return R.id.tab;
    }

    @Override
    protected Fragment createFragment(int pos) {
        // Position 0 gives the chat list and 1 gives the notices; any other position returns null.
        if (pos == 0) {
            return new MemberMsgFragment(tabView);
        } else if (pos == 1) {
            return new NoticeFragment(tabView);
        }
        return null;
    }

    /**
     * Closes the screen when bound as a view click handler.
     */
    public void back(View view) {
        finish();
    }
}
