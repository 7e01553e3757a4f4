/*
 * Activity for entering a football match's results: the attending players, both scores, and each
 * player's goals, assists and yellow or red card. The players come from a MatchInfo passed in the
 * intent. If none is passed, the match is read from a JSON extra and players come from a join-info
 * request; for non-training matches a chained count request also loads the tallies already stored.
 * Every view works off the shared members list, which holds the attending players and, outside
 * training matches, two placeholder entries (foreign players and own goals) kept at its end.
 * Dialogs edit this list and return it through the two onConfirm callbacks, after which the icon
 * rows are rebuilt from it. Submitting checks the numbers, sends confirm_join (plus report_count
 * for non-training matches), posts an event and finishes.
 */
package cn.galleno.football.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.ad.MatchInfo;
import cn.galleno.football.event.LoginListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ClothColorHelper;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.football.ui.dialog.MemberSelectDialog;
import cn.galleno.football.ui.dialog.RecordDataDialog;
import cn.galleno.football.ui.widget.FlowLayout;
import cn.galleno.football.ui.widget.TeamLogo;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.JsonResponseParser;

import java.util.ArrayList;

import lib.android.entity.enums.DataSource;
import lib.android.model.EditTextChecker;
import lib.android.model.request.cache.SubCacheRequest;
import lib.android.util.ViewUtil;
import lib.android.widget.CircleImageView;
import lib.common.model.Singletons;
import lib.common.model.StringMatcher;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 录入比赛数据
 */
public class RecordDataActivity extends BaseActivity implements View.OnClickListener, MemberSelectDialog.OnConfirmListener, RecordDataDialog.RecordConfirmListener {
    /**
     * Attending players that drive every icon row and the submit payload. Each entry's status code
     * holds its goal count, its sort index holds assists and its remark holds the card type.
     * Outside training matches the foreign and own-goal placeholders stay at the end, so code that
     * adds a player removes and re-appends them.
     */
    private ArrayList<MatchInfo> members;
    private MatchInfo matchTeam;

    private ScrollView matchScroll;
    private FlowLayout goalFlow, assistFlow, cardFlow, memberFlow;//进球--助攻--红黄牌--成员--列表
    private CircleImageView addCardIcon, addAssistIcon, addGoalIcon, attendIcon;//添加红黄牌--助攻--进球--成员--图标
    private EditText scoreInput;//录入本场比赛成绩
    private EditText rivalScoreInput;//录入对手分数
    private RecordDataDialog eventDialog;//录入数据对话框
    /**
     * Set in setupHeader and read later by the cache keys, the request parameters and the event
     * posted after a successful submit.
     */
    private int matchId;//比赛ID
    private StringMatcher scoreMatcher;//录入数据分数匹配
    /**
     * Placeholders keep team-level totals in the same fields players use: status code for goals
     * and sort index for assists. Only the foreign entry's assist count is sent on submit.
     */
    private MatchInfo foreignTeam, ownTeam;//外籍,乌龙球队员--(记录)
    /**
     * True when the match type id is "3". Such matches record only attendance: the goal, assist
     * and card rows are hidden and the placeholders are never added.
     */
    private boolean isTrainMatch;//是否是训练赛

    /**
     * Builds the score matcher, then fills the screen from one of two sources. setupHeader must
     * run before memberFlow or attendIcon are used, because that is where those views are looked
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // Own score rules checked on submit: it must be an integer and have one or two digits, and
        // each rule shows its own error when broken.
        scoreMatcher = new StringMatcher().integer(true, true, new StringMatcher.OnViolationListener() {
            @Override
            public void onViolate() {
                AppSession.getInstance().getInfoHandler().showError("比分必须为有效整数");
            }
        }).length(1, 2, new StringMatcher.OnViolationListener() {
            @Override
            public void onViolate() {
                AppSession.getInstance().getInfoHandler().showError("比分必须为1到2位数字");
            }
        });

        matchScroll = (ScrollView) findViewById(R.id.scroll_match);
        // Hides the soft keyboard as soon as the user drags the scroll view. Returning false lets
        // the ScrollView still handle the drag itself.
        matchScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    ViewUtil.hideKeyboard(v);
                }
                return false;
            }
        });

        // A MatchInfo from the intent carries its own sign-up list, so this branch needs no
        // network request.
        matchTeam = (MatchInfo) getIntent().getSerializableExtra(IntentKeys.EXTRA_MATCH);

        JSONObject jsonObj = null;
        if (getIntent().getStringExtra(IntentKeys.EXTRA_MATCH_JSON) != null) {
            jsonObj = new JSONObject(getIntent().getStringExtra(IntentKeys.EXTRA_MATCH_JSON));
        }
        final RequestPage page = (RequestPage) findViewById(R.id.page_record);

        foreignTeam = new MatchInfo("", "外援", true);
        ownTeam = new MatchInfo("", "乌龙球", true);

        if (matchTeam != null) {
            // Copying into a new ArrayList means the later add and remove calls leave the list
            // returned by getSignUpList as it was.
            members = new ArrayList<MatchInfo>(matchTeam.getSignUpList());
            isTrainMatch = matchTeam.getMatchTypeId().equals("3");
            setupHeader(matchTeam);

            // Every sign-up entry is shown as checked, and the attend button is added back last so
            // it stays at the end of the row.
            memberFlow.removeAllViews();
            for (MatchInfo bean : members) {
                addMemberView(bean, false);
            }
            memberFlow.addView(attendIcon);
            // The placeholders are appended only after the avatar views are built, so they never
            // get a cell in the member row.
            if (!isTrainMatch) {
                members.add(foreignTeam);
                members.add(ownTeam);
            }
            page.showNext();
        } else {
            final MatchInfo match = new MatchInfo(jsonObj);
            isTrainMatch = match.getMatchTypeId().equals("3");
            setupHeader(match);

            // The score inputs exist only once the formal header stub is inflated, so they are
            // null for training matches. When they exist, previously reported scores from the JSON
            // are put into them.
            if (scoreInput != null && rivalScoreInput != null && jsonObj != null) {
                scoreInput.setText(jsonObj.optString("goals_count"));
                rivalScoreInput.setText(jsonObj.optString("battle_goals_count"));
            }

            // Requests match/get_join_info for matchId. onData replaces members with the joined
            // users only.
            PageDataModel dataModel = new PageDataModel(page) {
                @Override
                public boolean onData(Object data, DataSource dataSource) {
                    JSONObject result = (JSONObject) data;
                    final JSONArray joinArr = result.getJSONArray("join_user_info");
                    JSONArray noJoinArr = result.getJSONArray("no_join_user_info");
                    memberFlow.removeAllViews();
                    members = new ArrayList<MatchInfo>();
                    // Joined users become checked cells and members entries. Not-joined users
                    // (next loop) get masked cells only, and join members when tapped.
                    for (int i = 0; i < joinArr.length(); i++) {
                        JSONObject obj = joinArr.getJSONObject(i);
                        MatchInfo member = new MatchInfo(obj.getString("face_s"), obj.getString("nick"), true);
                        member.setUserId(obj.getInt("u_id"));
                        addMemberView(member, false);
                        members.add(member);
                    }
                    for (int i = 0; i < noJoinArr.length(); i++) {
                        JSONObject obj = noJoinArr.getJSONObject(i);
                        MatchInfo member = new MatchInfo(obj.getString("face_s"), obj.getString("nick"), true);
                        member.setUserId(obj.getInt("u_id"));
                        addMemberView(member, true);
                    }
                    memberFlow.addView(attendIcon);
                    return true;
                }

                @Override
                public boolean ifRemoveCacheOnLogout() {
                    return false;
                }

                @Override
                public Object getRequestParam() {
                    return buildRequestParams();
                }

                @Override
                protected RequestLiveListener getSmallLoading() {
                    return null;
                }

                @Override
                public String getCacheKey() {
                    // Appending matchId gives each match its own cache entry, for example
                    // "match/get_join_info42" for match 42.
                    return "match/get_join_info" + matchId;
                }

                @Override
                public String getApiTag() {
                    return "match/get_join_info";
                }

                public JSONObject buildRequestParams() {
                    return new JSONObject().put("match_id", matchId);
                }

                @Override
                public Object deserializeData(String data) {
                    return new JSONObject(data);
                }

                @Override
                public void onRequestError(int errCode, String errCodeMsg) {
                }
            };

            //训练赛不发送此请求
            if (!isTrainMatch) {
                // The count request loads tallies that were already reported, and is attached only
                // for formal matches.
                dataModel.appendSubCacheRequest(new SubCacheRequest() {
                    @Override
                    public boolean onData(Object data, DataSource dataSource) {
                        JSONObject result = (JSONObject) data;
                        final JSONArray goalArr = result.getJSONArray("goals_user_info");
                        final JSONArray assistArr = result.getJSONArray("assists_user_info");
                        final JSONArray cardArr = result.getJSONArray("red_yellow_card_user_info");

                        // For each member, the first entry in each array with an equal u_id sets
                        // that member's goals, assists or card. Members with no entry keep their
                        // current values.
                        for (MatchInfo bean : members) {
                            int id = bean.getUserId();

                            for (int i = 0; i < goalArr.length(); i++) {
                                JSONObject obj = goalArr.getJSONObject(i);
                                if (id == obj.getInt("u_id")) {
                                    bean.setStatusCode(obj.getInt("goals_count"));
                                    break;
                                }
                            }

                            for (int i = 0; i < assistArr.length(); i++) {
                                JSONObject obj = assistArr.getJSONObject(i);
                                if (id == obj.getInt("u_id")) {
                                    bean.setSortIndex(obj.getInt("assists_count"));
                                    break;
                                }
                            }

                            for (int i = 0; i < cardArr.length(); i++) {
                                JSONObject obj = cardArr.getJSONObject(i);
                                if (id == obj.getInt("u_id")) {
                                    // Any red card marks the player red, otherwise the player is
                                    // yellow. For example, red_card_count 1 together with a yellow
                                    // card shows red only.
                                    if (obj.getInt("red_card_count") > 0) {
                                        bean.setRemark(RecordDataDialog.CARD_RED);
                                    } else {
                                        bean.setRemark(RecordDataDialog.CARD_YELLOW);
                                    }
                                    break;
                                }
                            }
                        }

                        // Team totals go onto the placeholders, which are appended here because
                        // the join-info handler builds a fresh members list without them.
                        foreignTeam.setStatusCode(result.getInt("foreign_goals_count"));
                        foreignTeam.setSortIndex(result.getInt("foreign_assist_goals_count"));
                        members.add(foreignTeam);

                        ownTeam.setStatusCode(result.getInt("own_goals_count"));
                        members.add(ownTeam);

                        // The rows are redrawn only after the placeholders are appended, so their
                        // goals and assists appear too.
                        refreshGoalIcons();
                        refreshAssistIcons();
                        refreshCardIcons();

                        return true;
                    }

                    @Override
                    public boolean ifRemoveCacheOnLogout() {
                        return true;
                    }

                    @Override
                    public Object getRequestParam() {
                        return buildRequestParams();
                    }

                    @Override
                    public String getCacheKey() {
                        return "match/get_count" + matchId;
                    }

                    @Override
                    public String getApiTag() {
                        return "match/get_count";
                    }

                    public JSONObject buildRequestParams() {
                        return new JSONObject().put("match_id", matchId);
                    }

                    @Override
                    public Object deserializeData(String data) {
                        return new JSONObject(data);
                    }

                    @Override
                    public Object getBusinessSuccessData(Object data) {
                        return new JsonResponseParser().getBusinessSuccessData(data);
                    }
                });
            }

            dataModel.send();
        }

    }

    /**
     * Creates the record dialog, stores matchId, and looks up the flow rows and add icons. It then
     * inflates one of two header stubs depending on isTrainMatch. Only the formal stub provides
     * the score inputs, so scoreInput and rivalScoreInput stay null for training matches.
     */
    private void setupHeader(MatchInfo match) {
        eventDialog = new RecordDataDialog(RecordDataActivity.this);
        eventDialog.setConfirmListener(this);

        matchId = match.getMatchId();
        findViewById(R.id.tv_submit).setOnClickListener(this);
        goalFlow = (FlowLayout) findViewById(R.id.fl_goal);
        assistFlow = (FlowLayout) findViewById(R.id.fl_assist);
        cardFlow = (FlowLayout) findViewById(R.id.fl_red_card);
        memberFlow = (FlowLayout) findViewById(R.id.fl_member);

        addGoalIcon = (CircleImageView) findViewById(R.id.iv_add_goal);
        addAssistIcon = (CircleImageView) findViewById(R.id.iv_add_assist);
        addCardIcon = (CircleImageView) findViewById(R.id.iv_add_card);
        attendIcon = (CircleImageView) findViewById(R.id.iv_add_attend);

        addGoalIcon.setOnClickListener(this);
        addAssistIcon.setOnClickListener(this);
        addCardIcon.setOnClickListener(this);
        attendIcon.setOnClickListener(this);

        // The training header shows only this team, and the goal, assist and card rows are hidden
        // together with their titles.
        if (isTrainMatch) {
            ViewStub vs = (ViewStub) findViewById(R.id.vs_train_head);
            vs.inflate();

            ImageView logo = (ImageView) findViewById(R.id.iv_logo);
            ImageView clothes = (ImageView) findViewById(R.id.iv_clothes);
            TextView name = (TextView) findViewById(R.id.tv_team_name);

            Singletons.get(ImageLoader.class).getRequest(match.getLogoSmall()).into(logo)
                    .placeholder(R.drawable.teamlogo).fitSize(50.0F, 60.0F).commit();
            name.setText(match.getFullName());
            // A clothes colour id of 0 or less leaves the layout's default clothes image in place.
            if (match.getClothesColorId() > 0) {
                clothes.setImageResource(ClothColorHelper.getInstance().getClothDrawable(match.getClothesColorId()));
            }

            goalFlow.setVisibility(View.GONE);
            assistFlow.setVisibility(View.GONE);
            cardFlow.setVisibility(View.GONE);
            findViewById(R.id.tv_goals).setVisibility(View.GONE);
            findViewById(R.id.tv_assist).setVisibility(View.GONE);
            findViewById(R.id.tv_card).setVisibility(View.GONE);

        } else {
            ViewStub vs = (ViewStub) findViewById(R.id.vs_formal_head);
            vs.inflate();

            scoreInput = (EditText) findViewById(R.id.et_score);
            rivalScoreInput = (EditText) findViewById(R.id.et_rival_score);

            // This local TeamLogo hides the ownTeam placeholder field inside the block; the field
            // itself is not touched here.
            TeamLogo ownTeam = (TeamLogo) findViewById(R.id.tl_logo);
            ownTeam.getTvName().setText(match.getFullName());
            ownTeam.getTvName().setTextColor(Color.BLACK);
            Singletons.get(ImageLoader.class).getRequest(match.getLogoSmall()).into(ownTeam.getIvLogo())
                    .placeholder(R.drawable.teamlogo).fitSize(50.0F, 50.0F).commit();
            if (match.getClothesColorId() > 0) {
                ownTeam.getIvClothes().setImageResource(ClothColorHelper.getInstance().getClothDrawable(match.getClothesColorId()));
            }

            TeamLogo rivalTeam = (TeamLogo) findViewById(R.id.tl_rival_logo);
            rivalTeam.getTvName().setText(match.getBattleFullName());
            rivalTeam.getTvName().setTextColor(Color.BLACK);
            Singletons.get(ImageLoader.class).getRequest(match.getBattleLogoSmall()).into(rivalTeam.getIvLogo())
                    .placeholder(R.drawable.teamlogo).fitSize(50.0F, 50.0F).commit();
            if (match.getBattleClothesColorId() > 0) {
                rivalTeam.getIvClothes().setImageResource(ClothColorHelper.getInstance().getClothDrawable(match.getBattleClothesColorId()));
            }
        }
    }

    /**
     * Inflates one avatar cell into memberFlow. An unchecked cell has a visible mask and a
     * transparent border; a checked cell has a blue border and a hidden mask. Tapping the cell
     * toggles between the two and keeps members in step.
     */
    private void addMemberView(final MatchInfo member, boolean isUncheckedItem) {
        View view = LayoutInflater.from(this).inflate(R.layout.widget_mask_circle_iv, memberFlow, false);
        TextView nicknameTV = (TextView) view.findViewById(R.id.tv_name);
        nicknameTV.setText(member.getNickname());

        final CircleImageView avatarCIV = (CircleImageView) view.findViewById(R.id.civ);
        Singletons.get(ImageLoader.class).getRequest(member.getFaceUrl()).into(avatarCIV).placeholder(R.drawable.face_default).fitSize(45.0F, 45.0F).commit();

        final View mask = view.findViewById(R.id.mask);
        avatarCIV.setBorderColor(isUncheckedItem ? Color.parseColor("#00000000") : Color.parseColor("#ff0089e0"));
        mask.setVisibility(isUncheckedItem ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attendance is read from the mask alone: VISIBLE means absent, while INVISIBLE
                // (the initial checked state) and GONE (after a tap) both mean present.
                if (mask.getVisibility() == View.VISIBLE) {
                    mask.setVisibility(View.GONE);
                    avatarCIV.setBorderColor(Color.parseColor("#ff0089e0"));

                    // The player is inserted ahead of the placeholders so they stay last. For
                    // example, [A, foreign, own] plus B becomes [A, B, foreign, own].
                    if (!isTrainMatch) {
                        members.remove(foreignTeam);
                        members.remove(ownTeam);
                        members.add(member);
                        members.add(foreignTeam);
                        members.add(ownTeam);

                        refreshGoalIcons();
                        refreshAssistIcons();
                        refreshCardIcons();
                    } else {
                        members.add(member);
                    }
                } else {
                    mask.setVisibility(View.VISIBLE);
                    avatarCIV.setBorderColor(Color.parseColor("#00000000"));

                    //取消某位成员后，需要清除以前的数据
                    member.setSortIndex(0);
                    member.setStatusCode(0);
                    member.setRemark(null);

                    members.remove(member);

                    // Redrawing the rows removes the unchecked player's goal, assist and card
                    // cells, since the counts were cleared and the entry left members.
                    refreshGoalIcons();
                    refreshAssistIcons();
                    refreshCardIcons();
                }
            }
        });

        memberFlow.addView(view);
    }

    /**
     * Handles the submit button, the attendance dialog and the three record dialogs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Only entries with a positive user id are added to the attendance list sent to
                // the server.
                JSONArray member_confirm = new JSONArray();
                for (MatchInfo bean : members) {
                    if (bean.getUserId() > 0) {
                        member_confirm.put(new JSONObject().put("u_id", bean.getUserId()));
                    }
                }
                if (isTrainMatch) {//训练赛提交
                    // Training matches never hold placeholders, so a size of zero means no player
                    // is checked.
                    if (members.size() == 0) {
                        AppSession.getInstance().getInfoHandler().showError("请至少选择一位到场球员");
                    } else {
                        // Sends a single confirm_join request. On success it posts a LoginEvent
                        // carrying the match id as a string, then finishes. An exception while
                        // posting goes to handleException, and finish still runs afterwards.
                        AppSession.getInstance().getClient().new TextRequest()
                                .append("match/confirm_join", new JSONObject().put("match_id", matchId).put("member_confirm", member_confirm), new AsyncResponseHandler() {
                                    @Override
                                    protected void handleBusinessData(Object data) {
                                        try {
                                            AppSession.getInstance().getEventBus().post(new LoginListener.LoginEvent(matchId + "", false));
                                        } catch (Exception e) {
                                            AppSession.getInstance().getInfoHandler().handleException(e);
                                        }
                                        RecordDataActivity.this.finish();
                                    }
                                })
                                .send(new LoadingView(this).setMessage("正在请求"));
                    }
                } else {//正规赛提交
                    // Two is subtracted for the placeholders, so [A, foreign, own] counts as 1
                    // real player.
                    int realMemners = members.size() - 2;//去除乌龙球和外籍
                    if (realMemners <= 0) {
                        AppSession.getInstance().getInfoHandler().showError("请至少选择一位到场球员");
                    } else if (!Singletons.get(EditTextChecker.class).check(scoreInput, scoreMatcher).isPass()) {
                        return;
                    } else {

                        //总比分输入为整数
                        final int score = Integer.parseInt(scoreInput.getText().toString().trim());
                        // All four per-user arrays and both totals are filled in a single pass
                        // over members.
                        JSONArray goalArr = new JSONArray();
                        JSONArray assistArr = new JSONArray();
                        JSONArray yelloCardArr = new JSONArray();
                        JSONArray redCardArr = new JSONArray();

                        //进球条数
                        int goalO = 0;
                        //助攻条数
                        int assistO = 0;

                        //成员进球
                        for (MatchInfo bean : members) {
                            //成员进球数量
                            if (bean.getStatusCode() > 0) {
                                if (bean.getUserId() > 0) {
                                    goalArr.put(new JSONObject().put("u_id", bean.getUserId()).put("goal", bean.getStatusCode()));
                                }
                                //乌龙球计算进球
                                goalO += bean.getStatusCode();
                            }
                            //成员助攻数量
                            if (bean.getSortIndex() > 0) {
                                if (bean.getUserId() > 0) {
                                    assistArr.put(new JSONObject().put("u_id", bean.getUserId()).put("assist", bean.getSortIndex()));
                                }
                                //外籍计算助攻
                                assistO += bean.getSortIndex();
                            }

                            //成员黄牌数量1，红牌数量2
                            final String type = bean.getRemark();
                            //黄牌
                            if (RecordDataDialog.CARD_YELLOW.equals(type)) {//黄牌
                                if (bean.getUserId() > 0) {
                                    yelloCardArr.put(new JSONObject().put("u_id", bean.getUserId()).put("count", 1));//1,添加一次
                                }
                            } else if (RecordDataDialog.CARD_RED.equals(type)) {
                                //红牌
                                if (bean.getUserId() > 0) {
                                    redCardArr.put(new JSONObject().put("u_id", bean.getUserId()).put("count", 1));
                                }
                            }
                        }


                        //数据没有超过本场最多进球数
                        if (goalO > score) {
                            // The goal total includes the placeholders. For example, with a score
                            // of 3, player A on 2 goals and 1 own goal, goalO is 3 and submit
                            // continues; one more foreign goal makes it 4 and submit is refused.
                            AppSession.getInstance().getInfoHandler().showError("录入进球数超过本场比赛总进球数！");
                            return;
                        }
                        //数据没有超过本场最多助攻数
                        if (assistO > score) {
                            // Assists are checked against the team's own score as well. For
                            // example, 1 foreign assist plus 2 by player A is 3, which is accepted
                            // for a score of 3.
                            AppSession.getInstance().getInfoHandler().showError("录入助攻数超过本场比赛总助攻数！");
                            return;
                        }
                        final String rivalScore = rivalScoreInput.getText().toString().trim();
                        // The rival score must not be empty and must not exceed 99.
                        if (rivalScore.isEmpty()) {
                            AppSession.getInstance().getInfoHandler().showError("对手比分不能为空！");
                            return;
                        }
                        if (Integer.parseInt(rivalScoreInput.getText().toString()) > 99) {
                            AppSession.getInstance().getInfoHandler().showError("对手比分不能超过2位数");
                            return;
                        }

                        // Both calls go in one TextRequest. confirm_join has no handler of its
                        // own, and report_count's handler posts the event and finishes. The own
                        // score is sent as an int but the rival score as the trimmed text, and the
                        // own-goal placeholder sends only its goal count.
                        AppSession.getInstance().getClient().new TextRequest()
                                .append("match/confirm_join", new JSONObject().put("match_id", matchId).put("member_confirm", member_confirm), null)
                                .append("match/report_count", new JSONObject().put("match_id", matchId).put("goals_count", score).put("battle_goals_count", rivalScore)
                                        .put("member_red_card_count", redCardArr).put("member_yellow_card_count", yelloCardArr).put("member_goal_count", goalArr)
                                        .put("member_assists_count", assistArr).put("foreign_goals_count", foreignTeam.getStatusCode()).put("foreign_assist_goals_count", foreignTeam.getSortIndex())
                                        .put("own_goals_count", ownTeam.getStatusCode()),
                                        new AsyncResponseHandler() {
                                            @Override
                                            protected void handleBusinessData(Object data) {
                                                try {
                                                    AppSession.getInstance().getEventBus().post(new LoginListener.LoginEvent(matchId + "", false));
                                                } catch (Exception e) {
                                                    AppSession.getInstance().getInfoHandler().handleException(e);
                                                }
                                                RecordDataActivity.this.finish();
                                            }
                                        })
                                .send(new LoadingView(this).setMessage("正在请求"));
                    }
                }

                break;
            case R.id.iv_add_attend:
                // The selection dialog gets a copy without the placeholders so it only sees real
                // players. onConfirm appends them again after the dialog returns.
                ArrayList<MatchInfo> realMembers = new ArrayList<MatchInfo>(members);
                realMembers.remove(foreignTeam);
                realMembers.remove(ownTeam);
                MemberSelectDialog attendDialog = new MemberSelectDialog(RecordDataActivity.this, realMembers);
                attendDialog.setListener(RecordDataActivity.this);
                attendDialog.show();
                break;
            case R.id.iv_add_goal:
                // The goal and assist dialogs need the own score filled in first; the card dialog
                // does not.
                if (!isScoreEmpty()) {
                    String title = "设置进球队员";
                    showSetupDialog(RecordDataDialog.MODE_SCORE, title);
                }
                break;
            case R.id.iv_add_assist:
                if (!isScoreEmpty()) {
                    String title = "设置助攻队员";
                    showSetupDialog(RecordDataDialog.MODE_OTHER, title);
                }
                break;
            case R.id.iv_add_card:
                String title = "设置红黄牌情况";
                showSetupDialog(RecordDataDialog.MODE_CARD, title);
                break;
        }
    }

    /**
     * Shows an error and returns true when the own score field is empty. The text is not trimmed,
     * so spaces count as filled in.
     */
    private boolean isScoreEmpty() {
        if (scoreInput.getText().toString().isEmpty()) {
            AppSession.getInstance().getInfoHandler().showError("请先填写本场比赛比分...");
            return true;
        }
        return false;
    }

    /**
     * 显示录入数据界面
     *
     * @param mode  录入模式 0进球 1红黄牌 2助攻
     * @param title 弹窗标题
     */
    private void showSetupDialog(int mode, String title) {
        // The dialog gets the same list instance, and onConfirm receives the edited list
        // back.
        eventDialog.setMode(mode);
        eventDialog.setMembers(members);
        eventDialog.setTitle(title);
        eventDialog.show();
    }

    //成员设置完成
    @Override
    public void onConfirm(ArrayList<MatchInfo> allUsers, int mode) {
        // Takes the dialog's list as the new members and redraws only the row for the mode that
        // was edited.
        this.members = allUsers;
        switch (mode) {
            case RecordDataDialog.MODE_SCORE://成员进球设置
                refreshGoalIcons();
                break;
            case RecordDataDialog.MODE_CARD://成员红黄牌设置
                refreshCardIcons();
                break;
            case RecordDataDialog.MODE_OTHER://成员助攻设置
                refreshAssistIcons();
                break;
        }
    }

    /**
     * 刷新红黄牌情况
     */
    private void refreshCardIcons() {
        // Rebuilds the card row with one cell per member whose remark is not null, coloured yellow
        // or red. Any other remark value gives a cell with no card colour. The add icon is
        // appended last.
        cardFlow.removeAllViews();
        for (MatchInfo bean : members) {
            if (bean.getRemark() != null) {
                View view = LayoutInflater.from(this).inflate(R.layout.widget_civ_red_point, cardFlow, false);
                ImageView iconPoint = (ImageView) view.findViewById(R.id.iv_card);
                iconPoint.setVisibility(View.VISIBLE);
                if (bean.getRemark().equals(RecordDataDialog.CARD_YELLOW)) {
                    iconPoint.setBackgroundResource(R.drawable.bg_rounded_rectangle_yellow);
                } else if (bean.getRemark().equals(RecordDataDialog.CARD_RED)) {
                    iconPoint.setBackgroundResource(R.drawable.bg_rounded_rectangle_red);
                }
                bindMemberAvatar(bean, view);
                cardFlow.addView(view);
            }
        }
        cardFlow.addView(addCardIcon);
    }

    /**
     * 刷新助攻情况
     */
    private void refreshAssistIcons() {
        // Rebuilds the assist row with a blue numbered cell for each entry whose sort index is
        // positive, and the add icon last.
        assistFlow.removeAllViews();
        for (MatchInfo bean : members) {
            if (bean.getSortIndex() > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.widget_civ_red_point, assistFlow, false);
                TextView number = (TextView) view.findViewById(R.id.tv_number);
                number.setVisibility(View.VISIBLE);
                number.setBackgroundResource(R.drawable.bg_circle_blue_s);
                number.setText(bean.getSortIndex() + "");
                bindMemberAvatar(bean, view);
                assistFlow.addView(view);
            }
        }
        assistFlow.addView(addAssistIcon);
    }

    /**
     * 刷新进球情况
     */
    private void refreshGoalIcons() {
        // Rebuilds the goal row with a red numbered cell for each entry whose status code is
        // positive, and the add icon last.
        goalFlow.removeAllViews();
        for (MatchInfo bean : members) {
            if (bean.getStatusCode() > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.widget_civ_red_point, goalFlow, false);
                TextView number = (TextView) view.findViewById(R.id.tv_number);
                number.setVisibility(View.VISIBLE);
                number.setBackgroundResource(R.drawable.bg_circle_red_s);
                number.setText(bean.getStatusCode() + "");
                bindMemberAvatar(bean, view);
                // An entry whose nickname is the same reference as the own-goal label literal gets
                // the own-goal image in place of its face. This runs after bindMemberAvatar so the
                // image overrides the face.
                if (bean.getNickname() == "乌龙球") {
                    CircleImageView iconPoint = (CircleImageView) view.findViewById(R.id.civ_icon);
                    iconPoint.setImageResource(R.drawable.face_wl);
                }
                goalFlow.addView(view);
            }
        }
        goalFlow.addView(addGoalIcon);
    }

    /**
     * Fills the name and face of a cell inflated from widget_civ_red_point, which all three icon
     * rows share.
     */
    private void bindMemberAvatar(MatchInfo bean, View view) {
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        name.setText(bean.getNickname());
        CircleImageView iconPoint = (CircleImageView) view.findViewById(R.id.civ_icon);
        Singletons.get(ImageLoader.class).getRequest(bean.getFaceUrl()).into(iconPoint).placeholder(R.drawable.face_default).fitSize(45.0F, 45.0F).commit();
    }

    //用户出席情况统计--选择完成
    @Override
    public void onConfirm(ArrayList<MatchInfo> allUsers) {
        // Rebuilds the member row from the dialog's list with every entry checked. Players left
        // out of that list get no cell at all, so they cannot be tapped back in from this row. All
        // three rows are then redrawn, so tallies of dropped players disappear.
        memberFlow.removeAllViews();
        this.members = allUsers;
        for (MatchInfo bean : members) {
            addMemberView(bean, false);
        }
        memberFlow.addView(attendIcon);
        if (!isTrainMatch) {
            members.add(foreignTeam);
            members.add(ownTeam);
        }

        refreshGoalIcons();
        refreshAssistIcons();
        refreshCardIcons();
    }
}
