/*
 * Loads one match's attendance and scoring statistics and renders them as a join rate, a progress
 * bar and three sections: goals, assists and cards. onCreateView keeps the inflater and container,
 * builds a cached page request and sends it. Its onData passes the parsed JSON to bindData.
 * bindData shows or hides each section and fills it with one row per player, plus extra rows for
 * the foreign and own-goal counts. Each row gets an icon strip from addIconRow, which collapses to
 * a short strip with an "X n" label once the row's measured width equals the screen width.
 */
package cn.galleno.football.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.football.ui.widget.ProgressBarWithText;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.cache.CachePageRequest;

import java.util.ArrayList;
import java.util.List;

import lib.android.entity.enums.DataSource;
import lib.android.widget.CircleImageView;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 比赛数据
 * 
 * 1. 进场人员的名单与头像 2. 派入足球 3. 助攻 4. 恶意犯规的人
 *
 */
public class MatchDataFragment extends BaseFragment {

    private TextView percentText;
    private ProgressBarWithText progressBar;
    private LinearLayout goalLayout, assistLayout, cardLayout;
    private View rootView;
    private String matchId;
    /**
     * screenWidth is set in addMemberList and read by the layout listeners from addIconRow;
     * layoutWidth is overwritten by each row's listener and read straight after.
     */
    private int screenWidth, layoutWidth;

    /**
     * Kept from onCreateView so bindData can inflate row layouts later against the same parent
     * without attaching them.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    
    private ViewGroup.MarginLayoutParams layoutParams;
    
    /**
     * Receives every icon made by the per-count loop in addIconRow, but not the extra icon added
     * after trimming.
     */
    private List<ImageView> icons = new ArrayList<>();
    
    private CachePageRequest dataRequest;
    
    /**
     * One dp in pixels, used as the padding on every side of each icon; at density 2.0 this is 2
     * px.
     */
    private int iconPadding;

    /**
     * The match id is passed in here and used both as the request parameter and as part of the
     * cache key.
     */
    public MatchDataFragment(String matchId) {
        super();
        this.matchId = matchId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        
        // 单位转成PX
        iconPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        
        rootView = inflater.inflate(R.layout.fragment_match_data, container, false);
        percentText = (TextView)rootView.findViewById(R.id.tv_percent);
        progressBar = (ProgressBarWithText)rootView.findViewById(R.id.pb);
        goalLayout = (LinearLayout)rootView.findViewById(R.id.ly_goal);
        assistLayout = (LinearLayout)rootView.findViewById(R.id.ly_assist);
        cardLayout = (LinearLayout)rootView.findViewById(R.id.ly_card);
        RequestPage page = (RequestPage)rootView.findViewById(R.id.page_data);
        // The cache key appends matchId to the shared api tag, so each match caches separately. A
        // response is parsed as a JSONObject and handed to bindData.
        dataRequest = new PageDataModel(page) {

            @Override
            protected RequestLiveListener getSmallLoading() {
                // No small loading indicator is shown for this request.
                return null;
            }

            @Override
            public String getCacheKey() {
                return "match/get_count" + matchId;
            }

            @Override
            public String getApiTag() {
                return "match/get_count";
            }

            public JSONObject getParams() {
                return new JSONObject().put("match_id", matchId);
            }

            @Override
            public boolean onData(Object data, DataSource source) {
                bindData((JSONObject)data);
                return true;
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return false;
            }

            // Errors are ignored, so the sections keep whatever they last showed.
            @Override
            public void onRequestError(int errorCode, String errorMessage) {
            }

            @Override
            public Object deserializeData(String jString) {
                return new JSONObject(jString);
            }

            @Override
            public Object getRequestParam() {
                return getParams();
            }
        };
        // The request starts as soon as the view exists and is cancelled in onDestroyView.
        dataRequest.send();
        layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        return rootView;
    }
    @Override
    public void onDestroyView() {
        // Cancelling before the view goes away stops a late response from binding into detached
        // views.
        dataRequest.cancel();
        super.onDestroyView();
    }
    /**
     * Fills the header figures and rebuilds all three sections from one match/get_count response;
     * section containers are cleared first, so repeated calls replace rows.
     */
    private void bindData(JSONObject data) {
        percentText.setText(data.optString("join_rate"));
        // The bar shows the joined count as both its text and its progress, against a maximum of
        // member_count.
        progressBar.setTxt(data.getInt("joined_member_count"));
        progressBar.setProgress(data.getInt("joined_member_count"));
        progressBar.setMax(data.getInt("member_count"));

        // These counts are read as strings, so an empty value can be told apart from "0" below.
        String fGoal = data.getString("foreign_goals_count");
        String fOwn = data.getString("own_goals_count");
        String fAssist = data.getString("foreign_assist_goals_count");
        
        JSONArray goalJArr = data.optJSONArray("goals_user_info");
        // The goals section is hidden only if there are no scorer rows and both extra counts are
        // "0" or empty. For example, no scorers with foreign_goals_count "2" still shows the
        // section with a single "外援" row of two icons.
        if (goalJArr.length() <= 0 && (fGoal.equals("0") || fGoal.length() <= 0) && (fOwn.equals("0") || fOwn.length() <= 0)) {
            rootView.findViewById(R.id.tv_goals).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_goals_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_goals_2).setVisibility(View.GONE);
            goalLayout.setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.tv_goals).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_goals_1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_goals_2).setVisibility(View.VISIBLE);
            goalLayout.setVisibility(View.VISIBLE);
            // Scorer rows come first, and the extra count rows are appended beneath them.
            addMemberList(goalLayout, goalJArr, "goals_count", R.drawable.ico_goals);

            // An empty count adds no row; the other count still does. Non-numeric text makes
            // parseInt throw. Added after addMemberList, which has already cleared the layout.
            // addStatItem drops counts of zero.
            if (fGoal.length() > 0)
                addStatItem(goalLayout, Integer.parseInt(fGoal), "外援", R.drawable.ico_goals,false);
            if (fOwn.length() > 0)
                addStatItem(goalLayout, Integer.parseInt(fOwn), "乌龙", R.drawable.ico_goals,true);
        }

        JSONArray assistJArr = data.optJSONArray("assists_user_info");
        // Assists work like goals but have only the foreign count, with no own-goal counterpart.
        if (assistJArr.length() <= 0 && (fAssist.equals("0") || fAssist.length() <= 0)) {
            rootView.findViewById(R.id.tv_assist).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_assist_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_assist_2).setVisibility(View.GONE);
            assistLayout.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tv_assist).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_assist_1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_assist_2).setVisibility(View.VISIBLE);
            assistLayout.setVisibility(View.VISIBLE);
            addMemberList(assistLayout, assistJArr, "assists_count", R.drawable.ico_assists);
            // A foreign count of "0" is still passed on, and addStatItem then adds no row.
            if(fAssist.length()>0){
                addStatItem(assistLayout, Integer.parseInt(fAssist), "外援",R.drawable.ico_assists, false);
            }
        }

        JSONArray cardJArr = data.optJSONArray("red_yellow_card_user_info");
        // Cards have no extra counts, so the section depends only on the player array.
        if (cardJArr.length() <= 0) {
            rootView.findViewById(R.id.tv_card).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_card_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_card_2).setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tv_card).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_card_1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_card_2).setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.VISIBLE);
            // This section does not go through addMemberList, so it is cleared here to avoid
            // duplicate rows on a rebind.
            cardLayout.removeAllViews();
            for (int i = 0; i < cardJArr.length(); i++) {
                JSONObject cardJson = cardJArr.getJSONObject(i);
                View cardItem = inflater.inflate(R.layout.item_match_data_member, container, false);

                View view = cardItem.findViewById(R.id.v_card);
                view.setVisibility(View.VISIBLE);
                // A red card takes precedence over yellow. If both counts are zero, the marker
                // stays visible with the layout's own background.
                if (cardJson.optInt("red_card_count") > 0) {
                    view.setBackgroundResource(R.drawable.bg_rounded_rectangle_red);

                } else if (cardJson.optInt("yellow_card_count") > 0) {
                    view.setBackgroundResource(R.drawable.bg_rounded_rectangle_yellow);
                }
                // Card rows get an avatar, name and marker but no icon strip.
                addMemberView(cardLayout, cardJson, cardItem);
            }
        }
    }
  
    /**
     * 统计人数
     * @param number  人数值
     * @param tag     标签名
     */
    private void addStatItem(LinearLayout ly, int number, String tag,int resId, boolean isWulong) {
        // Counts of zero or below add nothing.
        if (number > 0) {
            View item = inflater.inflate(R.layout.item_match_data_member, container, false);
            ViewGroup iconGroup = (ViewGroup)item.findViewById(R.id.ly_data);
            TextView nameTv = (TextView)item.findViewById(R.id.tv_name);
            nameTv.setText(tag);

            ly.addView(item);

            // Own goals replace the avatar with a fixed face; other stat rows keep the layout's
            // default avatar and, unlike player rows, get no click handler.
            if (isWulong) {
                ImageView iconView = (ImageView)item.findViewById(R.id.civ_icon);
                iconView.setImageResource(R.drawable.face_wl);
            }
            addIconRow(resId,iconPadding,iconGroup,number);
        }
    }

    /**
     * 默认给头像设置进球数，图标行占满屏幕宽度时只保留三个图标并显示 X 个数
     * @param cKey  个数对应的字段名
     */
    private void addMemberList(LinearLayout ly, JSONArray jArr, String cKey, int resId) {
        // Clearing here lets a later bindData replace rows instead of appending to them.
        ly.removeAllViews();
        ly.setGravity(Gravity.CENTER_VERTICAL);

        // screenWidth is refreshed only here and only while attached; otherwise it keeps its last
        // value, 0 at first. In bindData each addStatItem call follows this method in the same
        // branch, so their strips compare against a fresh width.
        if (getActivity() != null)
            screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        for (int i = 0; i < jArr.length(); i++) {
            JSONObject dataJson = jArr.getJSONObject(i);
            View dataItem = inflater.inflate(R.layout.item_match_data_member, container, false);
            ViewGroup iconGroup = (ViewGroup)dataItem.findViewById(R.id.ly_data);
            addMemberView(ly, dataJson, dataItem);
            // A missing count gives 0, which still shows the player row with an empty strip.
            int gCount = dataJson.optInt(cKey, 0);
            addIconRow(resId, iconPadding, iconGroup, gCount);
        }
    }

    /**
     * Adds gCount copies of the icon to the row, then checks once after layout whether the row
     * filled the screen width.
     */
    private void addIconRow(final int resId,final int iconPadding,final ViewGroup iconGroup,final int gCount){
        for (int i = 0; i < gCount; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(resId);
            icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            icons.add(icon);
            iconGroup.addView(icon);
        }
        // The listener removes itself on its first call, so the trim below runs at most once per
        // row.
        iconGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutWidth = iconGroup.getWidth();
                iconGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The check uses exact equality with the screen width. For example, with gCount 12
                // and a full-width row, the loop removes 9 views, leaving 3 icons; then one more
                // icon and the label "X12" are appended.
                if (layoutWidth == screenWidth) {
                    // Each pass removes whichever view sits at index 3, so the loop runs
                    // childCount minus 3 times.
                    for (int j = iconGroup.getChildCount(); j > 3; j--) {
                        iconGroup.removeViewAt(3);
                    }
                    ImageView icon = new ImageView(getContext());
                    icon.setImageResource(resId);
                    icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    iconGroup.addView(icon);

                    TextView xCount = new TextView(getActivity());
                    xCount.setText("X" + gCount);
                    xCount.setGravity(Gravity.CENTER);
                    xCount.setTextColor(0xff333333);
                    xCount.setTextSize(15);
                    iconGroup.addView(xCount);
                }
            }
        });
    }
    /**
     * Binds avatar and nickname into the inflated row and adds it to ly before any icons are added
     * to its strip. Tapping the avatar opens that player's member card.
     */
    private void addMemberView(LinearLayout ly,final JSONObject dataJson,View dataItem){
        CircleImageView civIcon = (CircleImageView)dataItem.findViewById(R.id.civ_icon);
        TextView tvName = (TextView)dataItem.findViewById(R.id.tv_name);
        
        // The small face image is loaded at 35 by 35, with a default face shown until it arrives.
        Singletons.get(ImageLoader.class).getRequest(dataJson.getString("face_s"))
                .into(civIcon)
                .fitSize(35, 35)
                .placeholder(R.drawable.face_default)
                .commit();
        tvName.setText(dataJson.getString("nick"));
        ly.addView(dataItem);
        
        civIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity ac = (Activity)v.getContext();
                // The user id is read from the captured row JSON when tapped, not when bound.
                ac.startActivity(new Intent(ac,MemberCardActivity.class).putExtra(IntentKeys.USER_ID, dataJson.getInt("u_id")));
            }
        });
    }

    /**
     * These base-class hooks are inert because this fragment loads and binds its own data through
     * dataRequest.
     */
    @Override
    public JSONObject getParams() {
        return null;
    }

    @Override
    public void bindData(Object data) {
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public Object getData() {
        return null;
    }

}
