/*
 * Shows one football team's profile card. onCreate reads the team id from the launching Intent,
 * looks up every view in initViews, then sends a PageDataModel request for "team/show" with an
 * attached "team/members" sub-request. The team/show response is stored in teamInfo, and bindData
 * fills the header images, basic facts, tags, recent results, statistics and best-player slots
 * from it. The members response fills a starter grid or hides its tab. The win/draw/loss rings
 * animate once, when CardScrollView reports its anchor, and they read their counts from teamInfo
 * at that moment. Clicks handle back, sharing a screenshot of the card, and opening
 * MemberCardActivity for a best player.
 */
package cn.galleno.football.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.PlayerInfo;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ClothColorHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.dialog.ShareDialog;
import cn.galleno.football.ui.widget.CardScrollView;
import cn.galleno.football.ui.widget.MatchResultView;
import cn.galleno.football.ui.widget.MemberLabelView;
import cn.galleno.football.ui.widget.RoundProgressBar;
import cn.galleno.football.ui.widget.TeamMemberWithNumber;
import cn.galleno.football.ui.widget.tacticalboardview.BitmapUtils;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.core.JsonResponseParser;
import com.teldetec.api.lib.model.IdName;
import com.teldetec.api.lib.region.RegionNode;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lib.android.entity.enums.DataSource;
import lib.android.model.bitmap.BitmapLoader;
import lib.android.model.request.cache.SubCacheRequest;
import lib.android.util.CommonUtils;
import lib.android.widget.CustomImageView;
import lib.android.widget.GridAutoLayout;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.tree.Node;
import lib.common.model.tree.TreeNodeDisplayHook;

/**
 * Also serves as the TreeNodeDisplayHook that bindData passes to RegionNode.getFullName, which
 * controls how region names are joined into the location text.
 */
public class TeamCardActivity extends BaseActivity implements View.OnClickListener,
        TreeNodeDisplayHook<String> {

    /**
     * Read from the Intent with a default of 0 when the extra is absent; sent as "t_id" in both
     * the team/show and team/members requests.
     */
    private int teamId;
    private CardScrollView cardScroll;

    /**
     * Set the first time the scroll anchor is reached, so the ring animation plays at most once
     * per activity instance.
     */
    private boolean hasAnimated;
    /**
     * Root object of the team/show response. It stays null until the first onData call. bindData,
     * the anchor listener and animateProgressBar all read its "count" object.
     */
    private JSONObject teamInfo;

    /**
     * Both lists start empty so that size() and get() calls are valid before any response replaces
     * them.
     */
    public TeamCardActivity() {
        tags = new ArrayList<>();
        members = new ArrayList<>();
    }

    // 导航栏相关
    private TextView titleView;

    // 球队信息相关
    private TextView teamName;
    private TextView setYear;
    private TextView location;
    private TextView slogan;
    private TextView averageAge;
    private TextView averageWeight;
    private TextView averageHeight;
    private TextView memberCount;
    private TextView court;
    private TextView teamType;
    private TextView matchSystem;
    private TextView teamYear;

    /**
     * Denominator shared by the three rings: bindData uses it as their maximum, and
     * animateProgressBar uses it to scale the animation time.
     */
    private int formatNum;
    // 进球能力
    private RoundProgressBar winProgress;
    private RoundProgressBar drawProgress;
    private RoundProgressBar loseProgress;

    private TextView winRate;
    private TextView totalShoot;
    private TextView totalLose;
    private TextView averageAppear;
    private TextView averageShoot;
    private TextView averageLose;

    // 最佳球员
    private TeamMemberWithNumber bestShootMember;
    private TeamMemberWithNumber bestAssistMember;
    private TeamMemberWithNumber bestAppearMember;

    /**
     * Replaced as a whole by bindData. The grid hook reads this field at call time, so it always
     * sees the latest list.
     */
    private List<IdName> tags;
    /**
     * Replaced by the members sub-request. Its ContentHook reads the field at call time rather
     * than holding a captured copy.
     */
    private List<PlayerInfo> members;
    /**
     * Holds drawable resource ids from ClothColorHelper, index-matched to clothImages (slot 0 goes
     * to image 0, and so on).
     */
    private int[] clothColors;
    private ImageView[] clothImages;
    private LinearLayout matchResultLayout;
    private MatchResultView resultIcon;

    private ImageView smallBackground;
    private CustomImageView logoImage;

    /**
     * Kept after bindData so onClick can read "u_id"; it is null when the response has no
     * "goal_king" object, and onClick then ignores the tap.
     */
    private JSONObject goalKing;

    private JSONObject assistsKing;

    private JSONObject attendanceKing;

    private ImageView coverImage;
    private GridAutoLayout labelLayout;

    /**
     * Raw "create_year_count" text. When it is non-empty it is wrapped around a fixed prefix and
     * suffix, for example "3" displays as 成立3年.
     */
    private String createYearText;
    private int createYear;

    private GridAutoLayout mainMemberLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_card);
        // Records an analytics event each time this screen is created.
        MobclickAgent.onEvent(this, "TeamCardEvent");
        // 获取上一个界面传来的球队信息
        RequestPage cardPage = (RequestPage) findViewById(R.id.page_card);
        teamId = getIntent().getIntExtra(IntentKeys.TEAM_ID, 0);
        // Views must be looked up before the request is sent, because onData calls bindData, which
        // writes straight into these fields.
        initViews();

        // The model is bound to the RequestPage container and handles the "team/show" call. Its
        // onData stores the result and fills the card.
        PageDataModel pageModel = new PageDataModel(cardPage) {
            @Override
            public Object getRequestParam() {
                return buildParams();
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }

            @Override
            public String getApiTag() {
                return "team/show";
            }

            // Request body: t_id is the team id, count is 1 and match_count is 1.
            public JSONObject buildParams() {
                return new JSONObject().put("t_id", teamId).put("count", 1)
                        .put("match_count", 1);
            }

            @Override
            public boolean onData(Object data, DataSource source) {
                // The cast relies on deserializeData below having produced a JSONObject. If
                // bindData runs again, it overwrites the views with the new values.
                teamInfo = (JSONObject) data;
                bindData();
                return true;
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public Object deserializeData(String data) {
                return new JSONObject(data);
            }
        };

        // Attached before send() so the starters request goes out as part of the same page load.
        pageModel.appendSubCacheRequest(new SubCacheRequest() {
            @Override
            public Object getRequestParam() {
                return buildParams();
            }

            @Override
            public String getApiTag() {
                return "team/members";
            }

            public JSONObject buildParams() {
                // is_star is 1, so the request asks for the starter members of this team only.
                return new JSONObject().put("t_id", teamId).put("is_star", 1);
            }

            @Override
            public boolean onData(Object data, DataSource source) {
                JSONArray starterArray = (JSONArray) data;
                // A null or empty array hides the tab_mvp section. Otherwise the tab is shown and
                // the starter grid gets a hook.
                if (data != null && starterArray.length() > 0) {
                    findViewById(R.id.tab_mvp).setVisibility(View.VISIBLE);
                    // PlayerInfo.parseStarters turns the array into the list read by the grid hook
                    // below.
                    members = PlayerInfo.parseStarters(starterArray);
                    mainMemberLayout
                            .setContentHook(new GridAutoLayout.ContentHook() {
                                @Override
                                public int getItemCount() {
                                    return members.size();
                                }

                                @Override
                                public View getView(ViewGroup container,
                                        int itemWidth, int position) {
                                    // A fresh MemberLabelView is built on every call; nothing is
                                    // reused between positions.
                                    MemberLabelView memberLabel = new MemberLabelView(
                                            TeamCardActivity.this, null);
                                    memberLabel
                                            .settvMemberName(members
                                                    .get(position)
                                                    .getNickname());
                                    memberLabel.loadLogo(members
                                            .get(position).getFaceUrl(),
                                            members.get(position).getUserId());
                                    // Passes four values: the role's id and name, then the field
                                    // position's id and name.
                                    memberLabel.setRoleText(members
                                            .get(position).getRole().getId(),
                                            members.get(position).getRole()
                                                    .getName(), members
                                                    .get(position)
                                                    .getFieldPosition()
                                                    .getId(), members.get(
                                                    position)
                                                    .getFieldPosition()
                                                    .getName());
                                    return memberLabel;
                                }

                                @Override
                                public void onMeasured(int type, int value) {

                                }

                                @Override
                                public int getItemHeight(int itemWidth) {
                                    // Every member row gets a fixed 67dp height, whatever the
                                    // width.
                                    return CommonUtils.dip2px(67.0f);
                                }
                            });
                } else {
                    findViewById(R.id.tab_mvp).setVisibility(View.GONE);
                }

                return true;
            }

            @Override
            public boolean ifRemoveCacheOnLogout() {
                // Returning false sets this cache apart from the team/show cache, which returns
                // true.
                return false;
            }

            @Override
            public Object deserializeData(String data) {
                // The members payload is parsed as a JSONArray, which matches the cast in onData.
                return new JSONArray(data);
            }

            @Override
            public Object getBusinessSuccessData(Object aSourceData) {
                // Hands the raw source data to JsonResponseParser so that it picks out the
                // business-success payload for this request.
                return new JsonResponseParser()
                        .getBusinessSuccessData(aSourceData);
            }
        });
        // Starts the load. Both responses then arrive through their onData callbacks.
        pageModel.send();
    }

    /**
     * Looks up each view once and wires click targets and the scroll animation. It must run before
     * any data arrives.
     */
    private void initViews() {

        // 头部主导航栏
        smallBackground = (ImageView) findViewById(R.id.iv_background_s);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        findViewById(R.id.ibtn_share).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_tab_title);

        // 背景和logo图片
        coverImage = (ImageView) findViewById(R.id.iv_background);
        coverImage.setOnClickListener(this);
        logoImage = (CustomImageView) findViewById(R.id.civ_logo);

        // 球队基础信息
        teamName = (TextView) findViewById(R.id.tv_team_name);
        setYear = (TextView) findViewById(R.id.tv_set_year);
        location = (TextView) findViewById(R.id.tv_team_location);
        slogan = (TextView) findViewById(R.id.tv_team_slogan);
        averageAge = (TextView) findViewById(R.id.tv_average_age);
        averageWeight = (TextView) findViewById(R.id.tv_average_weight);
        averageHeight = (TextView) findViewById(R.id.tv_average_height);
        memberCount = (TextView) findViewById(R.id.tv_member_num);
        court = (TextView) findViewById(R.id.tv_team_court);
        teamType = (TextView) findViewById(R.id.tv_team_type);
        matchSystem = (TextView) findViewById(R.id.tv_team_system);
        // Three fixed kit slots; bindData fills as many as the comma-separated colour list
        // provides.
        clothImages = new ImageView[3];
        clothImages[0] = (ImageView) findViewById(R.id.iv_team_cloth1);
        clothImages[1] = (ImageView) findViewById(R.id.iv_team_cloth2);
        clothImages[2] = (ImageView) findViewById(R.id.iv_team_cloth3);
        teamYear = (TextView) findViewById(R.id.tv_team_year);

        // 进球能力
        winProgress = (RoundProgressBar) findViewById(R.id.rpb_w);
        drawProgress = (RoundProgressBar) findViewById(R.id.rpb_d);
        loseProgress = (RoundProgressBar) findViewById(R.id.rpb_l);
        winRate = (TextView) findViewById(R.id.tv_win_rate);
        totalShoot = (TextView) findViewById(R.id.tv_total_shoot);
        totalLose = (TextView) findViewById(R.id.tv_total_lose);
        averageAppear = (TextView) findViewById(R.id.tv_average_appear);
        averageShoot = (TextView) findViewById(R.id.tv_average_shoot);
        averageLose = (TextView) findViewById(R.id.tv_average_lose);

        // 最佳球员
        bestShootMember = (TeamMemberWithNumber) findViewById(R.id.tmwn_best_shoot);
        bestAssistMember = (TeamMemberWithNumber) findViewById(R.id.tmwn_best_assist);
        bestAppearMember = (TeamMemberWithNumber) findViewById(R.id.tmwn_best_appear);

        matchResultLayout = (LinearLayout) findViewById(R.id.layout_match_result);
        labelLayout = (GridAutoLayout) findViewById(R.id.layout_team_label);

        mainMemberLayout = (GridAutoLayout) findViewById(R.id.gal_main_member);

        // 顶部动画特效
        cardScroll = (CardScrollView) findViewById(R.id.scroll_card);
        cardScroll.setHeight(316);
        // 210dp is converted to pixels for the current screen. For example, at a density of 2.0
        // this gives 420px.
        cardScroll.setIvInScrollHeight(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 210f, getResources()
                .getDisplayMetrics()));
        // Hands the scroll view the header views it animates while scrolling: name, small
        // background, divider line, title and two masks.
        cardScroll.bindViews(teamName, smallBackground, findViewById(R.id.line_animate), titleView, findViewById(R.id.v_mask),
                findViewById(R.id.v_bg_mask));
        cardScroll.setListener(new CardScrollView.ScrollListener() {
            @Override
            public void onAnchorReached() {
                // The flag is set before the animations start, so later anchor events do nothing.
                // The listener reads teamInfo's counts, so it relies on team/show data having been
                // bound.
                if (!hasAnimated) {
                    hasAnimated = true;
                    animateProgressBar(teamInfo.getJSONObject("count")
                            .getInt("win_count"), winProgress);
                    animateProgressBar(teamInfo.getJSONObject("count")
                            .getInt("draw_count"), drawProgress);
                    animateProgressBar(teamInfo.getJSONObject("count")
                            .getInt("lose_count"), loseProgress);
                }
            }
        });

    }

    /**
     * Called from onData. It writes every section of the card from teamInfo.
     */
    public void bindData() {
        BitmapLoader imageLoader = Singletons.get(ImageLoader.class);
        // 球队logo，名字信息
        imageLoader.getRequest(teamInfo.optString("cover"))
                .into(coverImage)
                .placeholder(R.drawable.bg_user)
                .fitSize(1, 270)
                .commit();
        imageLoader.getRequest(teamInfo.optString("cover"))
                .into(smallBackground)
                .placeholder(R.drawable.bg_user_m)
                .fitSize(1, 200)
                .commit();
        imageLoader.getRequest(teamInfo.optString("logo_s"))
                .into(logoImage)
                .placeholder(R.drawable.teamlogo)
                .fitSize(50, 50)
                .commit();
        // The full name goes both to the card body and to the collapsed navigation title.
        teamName.setText(teamInfo.getString("full_name"));
        titleView.setText(teamInfo.getString("full_name"));
        createYearText = teamInfo.optString("create_year_count");
        // An empty year count hides the founding label instead of showing only the prefix and
        // suffix.
        if (!createYearText.isEmpty()) {
            setYear.setText("成立" + createYearText + "年");
        } else {
            setYear.setVisibility(View.GONE);
        }
        // Finds the region for "zone_id" in the client's table cache. When no node matches, the
        // location text is left unchanged.
        RegionNode node = AppSession.getInstance().getClient().getTableCache()
                .findNode(teamInfo.getString("zone_id"));
        if (node != null) {
            location.setText(node.getFullName(this));
        }
        // An empty description hides both the slogan text and its divider line; a non-empty one
        // shows both.
        if (teamInfo.getString("description").isEmpty()) {
            findViewById(R.id.line_slogan).setVisibility(View.GONE);

            slogan.setVisibility(View.GONE);
        } else {
            slogan.setVisibility(View.VISIBLE);
            slogan.setText(teamInfo.getString("description"));
            findViewById(R.id.line_slogan).setVisibility(View.VISIBLE);
        }
        averageAge.setText(teamInfo.optString("averge_age"));
        averageWeight.setText(teamInfo.optString("average_weight"));
        averageHeight.setText(teamInfo.optString("average_height"));
        memberCount.setText(teamInfo.optString("member_count") + "人");
        court.setText(teamInfo.optString("court_name"));
        teamType.setText(teamInfo.optString("team_type"));
        matchSystem.setText(teamInfo.optString("match_system"));
        // "clothes_color_id" is a comma-separated list of colour ids. For example, "2,5" parses
        // two ids, maps each to a drawable and sets image slots 0 and 1, leaving slot 2 untouched.
        // A non-numeric piece makes Integer.parseInt throw NumberFormatException.
        if (!teamInfo.getString("clothes_color_id").isEmpty()) {
            clothColors = new int[3];
            String[] strings = teamInfo.getString("clothes_color_id")
                    .split(",");
            for (int i = 0; i < strings.length; i++) {
                clothColors[i] = ClothColorHelper.getInstance()
                        .getClothDrawable(Integer.parseInt(strings[i]));
                clothImages[i].setImageResource(clothColors[i]);
            }
        }
        createYear = teamInfo.optInt("create_year");
        // Zero or a negative value leaves teamYear's existing text in place.
        if (createYear > 0) {
            teamYear.setText(createYear + "年");
        }
        // parseTags returns an empty list for a missing array. The label grid only gets a hook
        // when at least one tag exists.
        tags = parseTags(teamInfo.optJSONArray("tags"));
        if (tags.size() > 0) {
            labelLayout.setContentHook(new GridAutoLayout.ContentHook() {
                @Override
                public int getItemCount() {
                    return tags.size();
                }

                @Override
                public View getView(ViewGroup container, int itemWidth, int position) {
                    TextView label = (TextView) getLayoutInflater().inflate(
                            R.layout.view_team_label, labelLayout, false);
                    label.setText(tags.get(position).getName());
                    return label;
                }

                @Override
                public void onMeasured(int type, int value) {

                }

                @Override
                public int getItemHeight(int itemWidth) {
                    // Each tag label gets a fixed 22dp height.
                    return CommonUtils.dip2px(22.0f);
                }
            });
        }
        // 进球能力相关信息
        JSONObject count = teamInfo.getJSONObject("count");
        formatNum = count.getInt("format_num");
        // "newest_win_lose_info" is a comma-separated list of result codes. For example, "1,3,2"
        // adds a win icon, then a loss icon, then a draw icon. Codes other than 1, 2 and 3 add
        // nothing.
        String[] matchInfo = count.optString("newest_win_lose_info").split(",");
        // The old icons are cleared first, so calling bindData again does not stack a second row
        // of icons.
        matchResultLayout.removeAllViews();
        if (matchInfo.length > 0) {
            matchResultLayout.setVisibility(View.VISIBLE);
            for (String info : matchInfo) {
                if ("1".equals(info)) {
                    resultIcon = new MatchResultView(this, null);
                    resultIcon.setImage(R.drawable.ico_w);
                    matchResultLayout.addView(resultIcon);
                } else if ("2".equals(info)) {
                    resultIcon = new MatchResultView(this, null);
                    resultIcon.setImage(R.drawable.ico_d);
                    matchResultLayout.addView(resultIcon);
                } else if ("3".equals(info)) {
                    resultIcon = new MatchResultView(this, null);
                    resultIcon.setImage(R.drawable.ico_l);
                    matchResultLayout.addView(resultIcon);
                }
            }
        } else {
            matchResultLayout.setVisibility(View.GONE);
        }
        // All three rings share the same maximum, so each one fills in proportion to format_num.
        winProgress.setRoundmax(formatNum);
        drawProgress.setRoundmax(formatNum);
        loseProgress.setRoundmax(formatNum);
        winRate.setText(count.getString("win_rate") + "%");
        winRate.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // An empty goal count leaves the view's previous text instead of showing a blank.
        if (!count.getString("goal_count").equals("")) {
            totalShoot.setText(count.getString("goal_count"));
        }
        totalShoot.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (!count.getString("loss_count").equals("")) {
            totalLose.setText(count.getString("loss_count"));
        }
        totalLose.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        averageAppear.setText(count.getString("appearance_rate") + "%");
        averageAppear.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        averageShoot.setText(count.getString("avg_goal_count"));
        averageShoot.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        averageLose.setText(count.getString("avg_loss_count"));
        averageLose.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // A missing "goal_king" object shows a fixed placeholder name with an empty number. The
        // same pattern repeats for assists and attendance below.
        goalKing = count.optJSONObject("goal_king");
        if (goalKing != null) {
            Singletons.get(ImageLoader.class)
                    .getRequest(goalKing.getString("face_s"))
                    .into(bestShootMember.getCivMember())
                    .placeholder(R.drawable.face_default)
                    .fitSize(45, 45)
                    .commit();
            bestShootMember.settvMemberName(goalKing.getString("nick"));
            bestShootMember.settvMemberNumber(goalKing.getString("number"));
        } else {
            bestShootMember.settvMemberName("暂无");
            bestShootMember.settvMemberNumber("");
        }
        assistsKing = count.optJSONObject("assists_king");
        if (assistsKing != null) {
            Singletons.get(ImageLoader.class)
                    .getRequest(assistsKing.getString("face_s"))
                    .into(bestAssistMember.getCivMember())
                    .placeholder(R.drawable.face_default)
                    .fitSize(45, 45)
                    .commit();
            bestAssistMember.settvMemberName(assistsKing.getString("nick"));
            bestAssistMember.settvMemberNumber(assistsKing.getString("number"));
        } else {
            bestAssistMember.settvMemberName("暂无");
            bestAssistMember.settvMemberNumber("");
        }
        attendanceKing = count.optJSONObject("attendance_king");
        if (attendanceKing != null) {
            Singletons.get(ImageLoader.class)
                    .getRequest(attendanceKing.getString("face_s"))
                    .into(bestAppearMember.getCivMember())
                    .placeholder(R.drawable.face_default)
                    .fitSize(45, 45)
                    .commit();
            bestAppearMember.settvMemberName(attendanceKing.getString("nick"));
            bestAppearMember
                    .settvMemberNumber(attendanceKing.getString("number"));
        } else {
            bestAppearMember.settvMemberName("暂无");
            bestAppearMember.settvMemberNumber("");
        }
        // The listeners are set on every bind. onClick checks the stored king objects for null
        // before acting.
        bestShootMember.setOnClickListener(this);
        bestAssistMember.setOnClickListener(this);
        bestAppearMember.setOnClickListener(this);
    }

    /**
     * Animates one ring up to the given score. The duration scales with score / format_num. For
     * example, a score of 5 with format_num 20 gives 5*2000/20 = 500ms, and a full score takes
     * 2000ms. A format_num of 0 gives a zero duration, which avoids dividing by zero.
     */
    private void animateProgressBar(int score, RoundProgressBar progressBar) {
        formatNum = teamInfo.getJSONObject("count").getInt("format_num");
        // ObjectAnimator drives the "MatchNum" property through RoundProgressBar's setMatchNum
        // setter. Since only the end value is given, it starts from the value returned by the
        // getter.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "MatchNum",
                score);
        animator.setDuration(formatNum == 0 ? 0 : score * 2000 / formatNum);
        animator.start();
    }

    /**
     * Builds an IdName for each element, taking "tag_id" as the id and "tag" as the name. A null
     * array yields an empty list.
     */
    private List<IdName> parseTags(JSONArray labelArray) {
        List<IdName> tags = new ArrayList<>();
        if (labelArray != null) {
            for (int i = 0; i < labelArray.length(); i++) {
                tags.add(new IdName(labelArray.optJSONObject(i).optInt(
                        "tag_id"), labelArray.optJSONObject(i).optString("tag")));
            }
        }
        return tags;
    }

    @Override
    public void onClick(View v) {
        // Taken from the clicked view; the best-player cases use it to start MemberCardActivity.
        Activity activity = (Activity) v.getContext();
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_share:
                // Shares only an image: a bitmap captured from the whole card scroll view.
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setImageOnly(true);
                shareDialog.setShareContent(null, null, null,
                        BitmapUtils.captureScrollView(cardScroll), null);
                shareDialog.show();
                break;
            case R.id.tmwn_best_shoot:
                // Opens the member card with the king's "u_id" as USER_ID. A tap does nothing when
                // the response had no such player.
                if (goalKing != null) {
                    activity.startActivity(new Intent(activity,
                            MemberCardActivity.class).putExtra(IntentKeys.USER_ID,
                            goalKing.getInt("u_id")));
                }

                break;
            case R.id.tmwn_best_assist:
                if (assistsKing != null) {
                    activity.startActivity(new Intent(activity,
                            MemberCardActivity.class).putExtra(IntentKeys.USER_ID,
                            assistsKing.getInt("u_id")));
                }
                break;

            case R.id.tmwn_best_appear:
                if (attendanceKing != null) {
                    activity.startActivity(new Intent(activity,
                            MemberCardActivity.class).putExtra(IntentKeys.USER_ID,
                            attendanceKing.getInt("u_id")));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Joins region names with a single space when RegionNode.getFullName builds the location text
     * in bindData.
     */
    @Override
    public String getJoint() {
        return " ";
    }

    @Override
    public String getNodeText(Node<String> node) {
        // The cast assumes each node given to this hook is a RegionNode. Any other Node type would
        // throw ClassCastException.
        return ((RegionNode) node).getName();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
