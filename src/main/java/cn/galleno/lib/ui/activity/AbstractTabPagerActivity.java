package cn.galleno.lib.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.galleno.lib.ui.widget.TabView;

/**
 * A screen of pages under a row of tabs: a TabView titled by getTabTitles over a ViewPager of the
 * fragments from createFragment, one per title. Tapping a tab shows its page, and paging selects
 * its tab.
 */
public abstract class AbstractTabPagerActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, TabView.OnItemChangeListener {

    private TabView tabView;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        final String[] titles = getTabTitles();
        tabView = (TabView) findViewById(getTabViewId());
        tabView.setTabs(titles);
        tabView.setOnItemChangeListener(this);
        viewPager = (ViewPager) getPagerView();
        // Fragments are created when the pager first lays out its pages, after onCreate.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createFragment(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * The pages are not restored from saved state: the pager asks createFragment for them again,
     * as the fragments take their arguments through their constructors.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.remove("android:support:fragments");
    }

    @Override
    public void onTabSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int position) {
        tabView.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected abstract int getLayoutId();

    /**
     * The id of the TabView in the layout.
     */
    protected abstract int getTabViewId();

    /**
     * The ViewPager in the layout.
     */
    protected abstract View getPagerView();

    protected abstract String[] getTabTitles();

    protected abstract Fragment createFragment(int position);
}
