/*
 * Shows statistics for one team. onCreate inflates the layout and calls loadData, which stores
 * every view in a field and then sends a "team/show" request through an anonymous PageDataModel
 * bound to the RequestPage. When the response arrives, showData fills the header, match counts,
 * rate bars, win/draw/loss rings, goal totals and three best-player cards. It also keeps the
 * best-player JSON objects so onClick can open a member card for the tapped player. The share
 * button captures the scroll view as a bitmap for ShareDialog. Because showData writes to the view
 * fields, loadData must bind all of them before send().
 */
package cn.galleno.football.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.dialog.ShareDialog;
import cn.galleno.football.ui.widget.NumberProgressbar.NumberProgressBar;
import cn.galleno.football.ui.widget.RoundProgressBar;
import cn.galleno.football.ui.widget.TeamMemberWithNumber;
import cn.galleno.football.ui.widget.tacticalboardview.BitmapUtils;
import cn.galleno.lib.ui.widget.RequestPage;

import com.bugtags.library.Bugtags;
import com.teldetec.api.lib.region.RegionNode;

import lib.android.entity.enums.DataSource;
import lib.android.widget.CustomImageView;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONObject;
import lib.common.model.tree.Node;
import lib.common.model.tree.TreeNodeDisplayHook;

/**
 * 球队数据
 */
public class TeamDataActivity extends BaseActivity implements View.OnClickListener, TreeNodeDisplayHook<String> {

    private RequestPage requestPage;
    private ScrollView scrollView;
    private CustomImageView coverImage;
    private TextView nameView;
    private TextView addressView;
    private TextView totalMatchView;
    private TextView teamMatchView;
    private TextView teamTrainView;
    private TextView monthCountView;
    private TextView weekCountView;
    private TextView weekAverageView;
    private TextView respondAvgView;
    private TextView appointmentAvgView;
    private TextView attendAvgView;
    private NumberProgressBar respondBar;
    private NumberProgressBar appointmentBar;
    private NumberProgressBar attendBar;
    private RoundProgressBar winBar;
    private RoundProgressBar drawBar;
    private RoundProgressBar loseBar;
    private TextView winRateView;
    private TextView totalShootView;
    private TextView totalLoseView;
    private TextView averageAppearView;
    private TextView averageShootView;
    private TextView averageLoseView;
    private TextView goalDiffView;
    private TeamMemberWithNumber bestShooter;
    private TeamMemberWithNumber bestAssister;
    private TeamMemberWithNumber bestAppearer;
    /**
     * Best-player records from the last showData call, read by onClick for their u_id. Each stays
     * null until data arrives or when optJSONObject finds nothing for its key, and the matching
     * click then does nothing.
     */
    private JSONObject goalKing;
    private JSONObject assistsKing;
    private JSONObject attendanceKing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_data);
        loadData();
    }

    /**
     * 数据加载
     */
    private void loadData() {
        // The share listener is attached before any request, so sharing captures whatever the
        // scroll view shows at that moment, loaded or not.
        findViewById(R.id.iv_share).setOnClickListener(this);
        requestPage = (RequestPage) findViewById(R.id.page);
        scrollView = (ScrollView) findViewById(R.id.scroll_card);

        coverImage = (CustomImageView) findViewById(R.id.civ_cover);
        nameView = (TextView) findViewById(R.id.tv_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        totalMatchView = (TextView) findViewById(R.id.tv_total_match);
        teamMatchView = (TextView) findViewById(R.id.tv_team_match);
        teamTrainView = ((TextView) findViewById(R.id.tv_team_train));
        monthCountView = (TextView) findViewById(R.id.tv_team_month_count);
        weekCountView = (TextView) findViewById(R.id.tv_team_week_count);
        weekAverageView = (TextView) findViewById(R.id.tv_team_week_average);
        respondAvgView = (TextView) findViewById(R.id.tv_match_respond_avg);
        appointmentAvgView = (TextView) findViewById(R.id.tv_match_appointment_avg);
        attendAvgView = (TextView) findViewById(R.id.tv_match_attendent_avg);
        respondBar = ((NumberProgressBar) findViewById(R.id.npb_average_response));
        appointmentBar = ((NumberProgressBar) findViewById(R.id.npb_average_appointment));
        attendBar = ((NumberProgressBar) findViewById(R.id.npb_average_attendent));
        winRateView = (TextView) findViewById(R.id.tv_win_rate);
        totalShootView = (TextView) findViewById(R.id.tv_total_shoot);
        totalLoseView = (TextView) findViewById(R.id.tv_total_lose);
        averageAppearView = (TextView) findViewById(R.id.tv_average_appear);
        averageShootView = (TextView) findViewById(R.id.tv_average_shoot);
        averageLoseView = (TextView) findViewById(R.id.tv_average_lose);
        goalDiffView = (TextView) findViewById(R.id.tv_GD);
        goalDiffView.setText("净胜球");
        winBar = (RoundProgressBar) findViewById(R.id.rpb_w);
        drawBar = (RoundProgressBar) findViewById(R.id.rpb_d);
        loseBar = (RoundProgressBar) findViewById(R.id.rpb_l);
        bestShooter = (TeamMemberWithNumber) findViewById(R.id.tmwn_best_shoot);
        bestAssister = (TeamMemberWithNumber) findViewById(R.id.tmwn_best_assist);
        bestAppearer = (TeamMemberWithNumber) findViewById(R.id.tmwn_best_appear);

        // The anonymous model is built and sent in one expression; its callbacks reach the
        // activity through TeamDataActivity.this.
        new PageDataModel(requestPage) {

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }

            @Override
            protected String getApiTag() {
                return "team/show";
            }

            @Override
            protected Object getRequestParam() {
                return buildRequestParam();
            }

            // The team id is an int extra that defaults to 0 when absent; count and match_count
            // are both sent as 1.
            protected JSONObject buildRequestParam() {
                return new JSONObject()
                        .put("t_id", TeamDataActivity.this.getIntent().getIntExtra(IntentKeys.TEAM_ID, 0))
                        .put("count", 1)
                        .put("match_count", 1);
            }

            @Override
            protected boolean onData(Object data, DataSource dataSource) {
                // The cast holds because deserializeData below always builds a JSONObject.
                TeamDataActivity.this.showData((JSONObject) data);
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public Object deserializeData(String data) {
                return new JSONObject(data);
            }
        }.send();

    }

    /**
     * 显示数据
     *
     * @param data json对象
     */
    private void showData(JSONObject data) {
        // Almost every statistic comes from this nested "count" object; only the logo, name and
        // zone come from the top level.
        JSONObject countJson = data.getJSONObject("count");

        Singletons.get(ImageLoader.class)
                .getRequest(data.getString("logo_s"))
                .into(coverImage)
                .placeholder(R.drawable.teamlogo)
                .fitSize(60f, 60f)
                .commit();

        nameView.setText(data.getString("full_name"));

        // zone_id is resolved against the client's cached region table; when no node is found, the
        // address view keeps its layout text.
        RegionNode regionNode = AppSession.getInstance().getClient().getTableCache().findNode(data.getString("zone_id"));
        if (regionNode != null) {
            addressView.setText(regionNode.getFullName(this));
        }

        // match_count only feeds the total label. format_num feeds the played label and also
        // serves as the ring maximum and the duration denominator below.
        int totalMatch = countJson.getInt("match_count");
        totalMatchView.setText(totalMatch + "");
        int matchDone = countJson.getInt("format_num");
        teamMatchView.setText(matchDone + "");
        teamTrainView.setText(countJson.getString("train_num"));
        monthCountView.setText(countJson.getString("latest_month_match"));
        weekCountView.setText(countJson.getString("latest_week_match"));
        weekAverageView.setText(countJson.getDouble("weekly_match") + "");

        //比赛平均数据
        int respond = countJson.getInt("respond_rate");
        respondAvgView.setText(respond + "%");
        animateProgress(respond, respondBar);

        int appointment = countJson.getInt("appointment_rate");
        appointmentAvgView.setText(appointment + "%");
        animateProgress(appointment, appointmentBar);

        int attend = countJson.getInt("appearance_rate");
        attendAvgView.setText(attend + "%");
        animateProgress(attend, attendBar);

        //胜率
        int all = countJson.getInt("format_num");
        // all and matchDone are read from the same format_num key, so each ring's maximum and its
        // animation denominator are equal.
        winBar.setRoundmax(all);
        int w = countJson.getInt("win_count");
        // Example: format_num 10 and win_count 6 give a ring at 6 of 10, animated over 6*2000/10 =
        // 1200 ms.
        animateRound(matchDone, w, winBar);

        drawBar.setRoundmax(all);
        int d = countJson.getInt("draw_count");
        animateRound(matchDone, d, drawBar);

        loseBar.setRoundmax(all);
        int l = countJson.getInt("lose_count");
        animateRound(matchDone, l, loseBar);

        winRateView.setText(countJson.getString("win_rate") + "%");

        //总计
        String totalGoal = countJson.getString("goal_count");
        setTextIfNotEmpty(totalShootView, totalGoal);
        String totalLose = countJson.getString("loss_count");
        setTextIfNotEmpty(totalLoseView, totalLose);
        // The difference is written only when both totals are non-empty. Integer.parseInt throws
        // on any non-numeric text. Example: "25" and "18" give "7", which goes into
        // averageAppearView.
        if (!totalGoal.isEmpty() && !totalLose.isEmpty()) {
            setTextIfNotEmpty(averageAppearView, (Integer.parseInt(totalGoal) - Integer.parseInt(totalLose)) + "");
        }


        //平均
        averageShootView.setText(countJson.getString("avg_goal_count"));
        averageLoseView.setText(countJson.getString("avg_loss_count"));

        //最佳球员
        goalKing = countJson.optJSONObject("goal_king");
        bindMember(bestShooter, goalKing);

        assistsKing = countJson.optJSONObject("assists_king");
        bindMember(bestAssister, assistsKing);

        attendanceKing = countJson.optJSONObject("attendance_king");
        bindMember(bestAppearer, attendanceKing);

        // Listeners go on all three cards even when a record is null; onClick checks for null
        // itself.
        bestShooter.setOnClickListener(this);
        bestAssister.setOnClickListener(this);
        bestAppearer.setOnClickListener(this);


    }

    //设置文本(空检测)
    private void setTextIfNotEmpty(TextView tv, String data) {
        // data must not be null, because isEmpty would throw.
        if (!data.isEmpty()) {
            tv.setText(data);
        }
    }

    /**
     * 绑定球员(空检测)
     *
     * @param tmwn     球员组件
     * @param infoJson json对象
     */
    private void bindMember(TeamMemberWithNumber tmwn, JSONObject infoJson) {
        // A null record leaves the card at its layout defaults.
        if (infoJson != null) {
            Singletons.get(ImageLoader.class)
                    .getRequest(infoJson.getString("face_s"))
                    .into(tmwn.getCivMember())
                    .placeholder(R.drawable.face_default)
                    .fitSize(45f, 45f)
                    .commit();
            tmwn.settvMemberName(infoJson.getString("nick"));
            tmwn.settvMemberNumber(infoJson.getString("number"));
        }
    }

    /**
     * 执行进度条动画
     *
     * @param progress 要到达的进度
     * @param npb      进度条
     */
    private void animateProgress(int progress, NumberProgressBar npb) {
        // ObjectAnimator drives the bar through its setProgress(int) setter, starting from its
        // current value. The multiplication comes before the division, so small values keep a
        // non-zero duration: 100% takes 2000 ms and 1% takes 20 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(npb, "Progress", progress);
        animator.setDuration(progress * 2000 / 100);
        animator.start();
    }

    /**
     * 执行圆形进度条动画
     *
     * @param maxVolume  最大数量
     * @param matchCount 要显示的数量
     * @param rpb        圆形进度条
     */
    private void animateRound(int maxVolume, int matchCount, RoundProgressBar rpb) {
        // The ring animates through setMatchNum(int). The duration is 2000 ms scaled by
        // matchCount/maxVolume, and the zero check avoids an ArithmeticException when no matches
        // were played.
        ObjectAnimator animator = ObjectAnimator.ofInt(rpb, "MatchNum", matchCount);
        animator.setDuration(maxVolume == 0 ? 0 : matchCount * 2000 / maxVolume);
        animator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch event goes to Bugtags before normal dispatch, and the result comes only from
        // super.
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setImageOnly(true);
                // The captured scroll-view bitmap is the only non-null content passed, which
                // matches the image-only mode set just above.
                shareDialog.setShareContent(null, null, null, BitmapUtils.captureScrollView(scrollView), null);
                shareDialog.show();
                break;

            case R.id.tmwn_best_shoot:
                // The null guard covers taps before data arrives and teams without that record.
                if (goalKing != null) {
                    startActivity(new Intent(this, MemberCardActivity.class)
                            .putExtra(IntentKeys.USER_ID, goalKing.getInt("u_id")));
                }
                break;

            case R.id.tmwn_best_assist:
                if (assistsKing != null) {
                    startActivity(new Intent(this, MemberCardActivity.class)
                            .putExtra(IntentKeys.USER_ID, assistsKing.getInt("u_id")));
                }
                break;

            case R.id.tmwn_best_appear:
                if (attendanceKing != null) {
                    startActivity(new Intent(this, MemberCardActivity.class)
                            .putExtra(IntentKeys.USER_ID, attendanceKing.getInt("u_id")));
                }
                break;
        }
    }

    /**
     * This activity is passed to getFullName in showData. As a TreeNodeDisplayHook, it joins
     * region names with a single space and takes each node's own name. getNodeText assumes every
     * node is a RegionNode, so the cast fails otherwise.
     */
    @Override
    public String getJoint() {
        return " ";
    }

    @Override
    public String getNodeText(Node node) {
        return ((RegionNode) node).getName();
    }
}
