/*
 * Hosts six ranking pages in a ViewPager with a sliding tab strip, each page a fragment built with
 * the team id taken from the intent. The adapter pairs fragment i with tab title i, so the
 * fragment list and the title array must stay in the same order and have the same length.
 * onSaveInstanceState removes the saved fragment state so that only onCreate builds the pages.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.adapter.SlidingPageAdapter;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.ui.fragment.TopAssistFragment;
import cn.galleno.football.ui.fragment.TopAttendFragment;
import cn.galleno.football.ui.fragment.TopCardFragment;
import cn.galleno.football.ui.fragment.TopPlainFragment;
import cn.galleno.football.ui.fragment.TopRespondFragment;
import cn.galleno.football.ui.fragment.TopScorersFragment;
import cn.galleno.football.ui.widget.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopBoardActivity extends FragmentActivity {

    private ViewPager viewPager;
    private SlidingPageAdapter pageAdapter;
    private List<Fragment> fragments;
    private PagerSlidingTabStrip tabStrip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(this,"RankEvent");

        setContentView(R.layout.activity_top_board);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_title);
        viewPager = (ViewPager) findViewById(R.id.viewpager_container);
        // Read as a String extra and handed to each fragment's constructor as it is; it is null if
        // the extra is absent.
        String team_id = getIntent().getStringExtra(IntentKeys.TEAM_ID);

        fragments = new ArrayList<>();
        fragments.add(new TopScorersFragment(team_id));
        fragments.add(new TopAssistFragment(team_id));
        fragments.add(new TopAttendFragment(team_id));
        fragments.add(new TopRespondFragment(team_id));
        fragments.add(new TopPlainFragment(team_id));
        fragments.add(new TopCardFragment(team_id));
        // Index i here labels fragment i above, so adding or reordering a page means changing both
        // lists together.
        final String[] tags = {"射手榜", "助攻榜",
                "出勤榜", "响应榜", "    飞机榜", "红黄牌榜"};
        pageAdapter = new SlidingPageAdapter(getSupportFragmentManager(), TopBoardActivity.this, fragments, tags);

        viewPager.setAdapter(pageAdapter);
        // Converts 4 dp to pixels for the screen density; at density 2.0 this gives 8 px between
        // pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);
    }


    /**
     * The pages are built again in onCreate, so the saved ones are not restored: they have no
     * constructor without arguments for the system to call.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // super writes the fragment state under this key first, so it has to be removed after the
        // super call.
        outState.remove("android:support:fragments");
    }

    /**
     * Takes a View so it can serve as a click handler; it only finishes the activity.
     */
    public void back(View v) {
        finish();
    }

}
