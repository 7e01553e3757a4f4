/*
 * Drives a match detail screen. The constructor fills the header from a match JSON object,
 * publishes that object on the EventBus as a DetailEvent, and wires a three-tab TabView to a
 * ViewPager of information, data and discussion fragments. Tab and pager stay in step through
 * onTabSelected and onPageSelected. onClick handles back, the edit button and the opponent's logo,
 * and it reads matchInfo again, so the object passed in is kept for the screen's lifetime.
 * refreshFragments lets the owner ask all three fragments to reload.
 */
package cn.galleno.football.model;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.DetailListener;
import cn.galleno.football.ui.activity.RecordDataActivity;
import cn.galleno.football.ui.activity.TeamCardActivity;
import cn.galleno.football.ui.activity.UpdateMatchActivity;
import cn.galleno.football.ui.fragment.BaseFragment;
import cn.galleno.football.ui.fragment.MatchDataFragment;
import cn.galleno.football.ui.fragment.MatchDiscussFragment;
import cn.galleno.football.ui.fragment.MatchInformationFragment;
import cn.galleno.football.ui.widget.TeamLogo;
import cn.galleno.lib.ui.widget.TabView;

import com.galleno.lib.dialog.TwoButtonDialog;

import lib.common.model.EventBus;
import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

/**
 * 赛事头部显示+Fragment逻辑
 */
public class MatchDetailShowHelper implements ViewPager.OnPageChangeListener, View.OnClickListener, TabView.OnItemChangeListener {

    private FragmentActivity activity;
    /**
     * Tab labels. Their count drives the adapter's getCount, so it must match the length of the
     * fragments array.
     */
    private String[] tabTitles = new String[]{"信息","数据","讨论"};
    private TabView tabView;
    private ViewPager viewPager;
    /**
     * Built once in the constructor. Index i backs tab i, in the same order as tabTitles.
     */
    private BaseFragment[] fragments;
    private JSONObject matchInfo;

    public MatchDetailShowHelper(FragmentActivity activity, String matchId, JSONObject matchInfo, View view) {
        this.activity = activity;
        this.matchInfo = matchInfo;
        fragments = new BaseFragment[3];
        fragments[0] = new MatchInformationFragment(matchId);
        fragments[1] = new MatchDataFragment(matchId);
        fragments[2] = new MatchDiscussFragment(matchId);

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        // The edit button stays hidden unless auth equals 1, and only then gets a click listener.
        // The iv_more case in onClick is therefore reachable only with that permission.
        if(matchInfo.getInt("auth") == 1){//修改权限
            View more = view.findViewById(R.id.iv_more);
            more.setOnClickListener(this);
            more.setVisibility(View.VISIBLE);
        }

        long time = matchInfo.getLong("match_time");
        String logo_s = matchInfo.getString("logo_s");
        String hostTeam = matchInfo.getString("full_name");
        int hostColor = matchInfo.getInt("clothes_color_id");
        // Match type id "3" uses the single-team training header. Any other type shows the
        // two-team header with score and time.
        if(matchInfo.getString("match_type_id").equals("3")){// 训练
            view.findViewById(R.id.vs_train_head).setVisibility(View.VISIBLE);
            view.findViewById(R.id.vs_head).setVisibility(View.GONE);
            TextView nameView = (TextView) view.findViewById(R.id.tv_team_name);
            nameView.setText(hostTeam);
            ImageView logo = (ImageView) view.findViewById(R.id.iv_logo);
            Singletons.get(ImageLoader.class).getRequest(logo_s).into(logo).fitSize(50,60).placeholder(R.drawable.teamlogo).commit();
            ImageView cloth = (ImageView) view.findViewById(R.id.iv_clothes);
            // Color ids go through ClothColorHelper, so a color id of 0 sets resource 0 on the
            // image view.
            cloth.setImageResource(ClothColorHelper.getInstance().getClothDrawable(hostColor));
        }else{// 对阵
            view.findViewById(R.id.vs_train_head).setVisibility(View.GONE);
            view.findViewById(R.id.vs_head).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_vs).setVisibility(View.GONE);
            TeamLogo tlHost = (TeamLogo) view.findViewById(R.id.tl_logo);
            TeamLogo tlVisit = (TeamLogo) view.findViewById(R.id.tl_rival_logo);
            tlHost.getTvName().setText(hostTeam);
            tlHost.getTvName().setTextColor(Color.BLACK);
            tlHost.getIvClothes().setImageResource(ClothColorHelper.getInstance().getClothDrawable(hostColor));
            Singletons.get(ImageLoader.class).getRequest(logo_s).into(tlHost.getIvLogo()).fitSize(50, 50).placeholder(R.drawable.teamlogo).commit();
            tlVisit.getTvName().setText(matchInfo.getString("battle_full_name"));
            tlVisit.getTvName().setTextColor(Color.BLACK);
            tlVisit.getIvClothes().setImageResource(ClothColorHelper.getInstance().getClothDrawable(matchInfo.getInt("battle_clothes_color_id")));
            Singletons.get(ImageLoader.class).getRequest(matchInfo.getString("battle_logo_s")).into(tlVisit.getIvLogo()).fitSize(50, 50).placeholder(R.drawable.teamlogo).commit();
            // Only the opponent's logo is clickable. onClick opens that team's card when
            // battle_t_id is positive.
            tlVisit.setOnClickListener(this);

            TextView type = (TextView) view.findViewById(R.id.tv_match_type);
            type.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            int hostNum =  matchInfo.optInt("goals_count");
            int visitNum =  matchInfo.optInt("battle_goals_count");
            // The score reads host goals, then the visitor's, with spaced dashes between them, for
            // example "2  -  1".
            type.setText(hostNum + "  -  " + visitNum);
            type.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The background shows the result from the host's side: 2 - 1 picks the green tab, 1 -
            // 2 the orange rectangle, and 1 - 1 the yellow tab.
            if(hostNum>visitNum){
                type.setBackgroundResource(R.drawable.bg_green_tab);
            }else if(hostNum<visitNum){
                type.setBackgroundResource(R.drawable.bg_rounded_rectangle_orange);
            }else{
                type.setBackgroundResource(R.drawable.bg_yellow_tab);
            }

            TextView name = (TextView) view.findViewById(R.id.tv_match_tab);
            name.setVisibility(View.VISIBLE);
            name.setText(matchInfo.getString("match_type"));
            TextView tvTime = (TextView) view.findViewById(R.id.tv_match_time);
            tvTime.setVisibility(View.VISIBLE);
            String timeStr = AppSession.getInstance().getClient().formatRelativeTime(time);
            // match_time is multiplied by 1000 before it is compared with getServerTime. A later
            // match time shows the relative time alone; otherwise the 结束 suffix is appended to
            // mark the match as over.
            if(time*1000 > AppSession.getInstance().getClient().getServerTime()){
                tvTime.setText(timeStr);
            }else{
                tvTime.setText(timeStr+"结束");
            }
        }

        // 发布赛事详情
        try {
            // Listeners registered for DetailEvent receive the full match JSON. A failure while
            // posting goes to the info handler, so the tabs and pager below still get set up.
            Singletons.get(EventBus.class).post(new DetailListener.DetailEvent(matchInfo));
        } catch (Exception e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }

        tabView = (TabView) view.findViewById(R.id.tab_title);
        tabView.setOnItemChangeListener(this);
        tabView.setTabs(tabTitles);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_container);
        // The adapter hands out the prebuilt fragment instances instead of creating new ones. Its
        // count comes from tabTitles, so both arrays must stay the same length.
        viewPager.setAdapter(new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }
        });
        // Registered so that a swipe updates the tab highlight through onPageSelected.
        viewPager.addOnPageChangeListener(this);
    }

    public void refreshFragments(){
        // Calls onRefreshData on each of the three fragments, in tab order.
        for(BaseFragment f:fragments){
            f.onRefreshData();
        }
    }

    @Override
    public void onTabSelected(int index) {
        // A tab tap moves the pager; onPageSelected does the reverse for swipes.
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        tabView.setCurrentItem(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back closes the hosting activity.
                activity.finish();
                break;
            case R.id.iv_more:// 修改赛事
                // Shows a dialog with two action buttons and a visible cancel button. The first
                // button opens RecordDataActivity to edit the result, and the second opens
                // UpdateMatchActivity to edit the match. Both receive matchInfo as a JSON string.
                new TwoButtonDialog(activity) {

                    @Override
                    protected void bindButtons(Button btnFirst, Button btnSecond, Button btnThird) {
                        btnFirst.setText("修改赛果");
                        btnSecond.setText("修改球赛");
                    }

                    @Override
                    protected boolean isCancelVisible() {// 取消按钮
                        return true;
                    }

                    @Override
                    protected void onFirst() {// 修改赛果
                        Intent intent = new Intent(activity, RecordDataActivity.class);
                        // This target gets the JSON under EXTRA_MATCH_JSON, while onSecond uses
                        // MATCH_JSON. Each key is paired with its own activity.
                        intent.putExtra(IntentKeys.EXTRA_MATCH_JSON, matchInfo.toString());
                        activity.startActivity(intent);
                    }

                    @Override
                    protected void onSecond() {// 修改球赛
                        Intent intent = new Intent(activity, UpdateMatchActivity.class);
                        intent.putExtra(IntentKeys.MATCH_JSON, matchInfo.toString());
                        activity.startActivity(intent);
                    }
                }.show();
                break;
            case R.id.tl_rival_logo:
                // An opponent id of 0 or below opens no team card. Otherwise the id is passed as
                // an int extra under TEAM_ID.
                if (matchInfo.getInt("battle_t_id") > 0) {
                    activity.startActivity(new Intent(activity, TeamCardActivity.class)
                            .putExtra(IntentKeys.TEAM_ID, matchInfo.optInt("battle_t_id")));
                }
                break;
            default:
                break;
        }
    }
}
