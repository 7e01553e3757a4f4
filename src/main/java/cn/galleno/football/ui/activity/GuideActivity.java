/*
 * Shows six guide pictures in a ViewPager with a row of dot indicators below it. initViews builds
 * the fragments first and then one dot per fragment, so the dot array and the page list have the
 * same length. The page change listener marks the selected page's dot as focused and every other
 * dot as unfocused.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galleno.football.R;
import cn.galleno.football.ui.fragment.GuidePicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 * 
 */
public class GuideActivity extends FragmentActivity {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    private List<Fragment> fragments = new ArrayList<Fragment>(); // guide page fragments
    private int pageIndex; // index of pages

    // 引导页面指示点图片（装page的点数组）
    private ImageView[] indicators;
    private ImageView indicatorImage;
    private LinearLayout indicatorLayout; // page点的装载布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    /**
     * The pages are built again in onCreate, so the saved ones are not restored: they have no
     * constructor without arguments for the system to call.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.remove("android:support:fragments");
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        // Creates pages 0 to 5, passing each its index; pageIndex is then reused as the counter of
        // the dot loop below.
        for (pageIndex = 0; pageIndex < 6; pageIndex++) {
            GuidePicFragment fragment = new GuidePicFragment(pageIndex);
            fragments.add(fragment);
        }

        // Sized from the fragment list, so adding pages above adds matching dots.
        indicators = new ImageView[fragments.size()];
        indicatorLayout = (LinearLayout) findViewById(R.id.layout);

        for (pageIndex = 0; pageIndex < fragments.size(); pageIndex++) {
            indicatorImage = new ImageView(this);
            android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 15 px of margin on the left and right spaces the dots apart; setMargins takes
            // pixels, not dp.
            layoutParams.setMargins(15, 0, 15, 0);
            indicatorImage.setLayoutParams(layoutParams);
            indicators[pageIndex] = indicatorImage;
            // Only the first dot starts focused, matching the pager's starting page 0.
            if (pageIndex == 0) {
                indicators[pageIndex]
                        .setImageResource(R.drawable.ic_page_focus_indicator);
            } else {
                indicators[pageIndex]
                        .setImageResource(R.drawable.ic_page_unfocus_indicator);
            }
            indicatorLayout.addView(indicators[pageIndex]);
        }

        // The adapter hands out the prebuilt fragments by index instead of creating new ones.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int index) {
                return fragments.get(index);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                System.out.println("position=" + position);
                // Each pass focuses the selected dot and unfocuses dot i when it differs; for
                // position 2 of 6, dot 2 ends focused and dots 0, 1, 3, 4 and 5 unfocused.
                for (int i = 0; i < indicators.length; i++) {
                    indicators[position]
                            .setImageResource(R.drawable.ic_page_focus_indicator);
                    if (position != i) {
                        indicators[i]
                                .setImageResource(R.drawable.ic_page_unfocus_indicator);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
