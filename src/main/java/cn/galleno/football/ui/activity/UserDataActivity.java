/*
 * Shows one user's profile card. onCreate binds the views, reads the user id from the launching
 * intent and sends a "user/profile" request with it as "t_u_id". When the server answers, the JSON
 * object is kept in userData, and bindUserData copies its fields into the text views and starts
 * animations for the rate bars and the win, draw and lose rings. The share icon turns the scroll
 * view holding the card into a bitmap and hands it to an image-only share dialog. initViews must
 * run before any data is bound, because binding writes through the view fields it fills.
 */
package cn.galleno.football.ui.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.dialog.ShareDialog;
import cn.galleno.football.ui.widget.NumberProgressbar.NumberProgressBar;
import cn.galleno.football.ui.widget.RoundProgressBar;
import cn.galleno.football.ui.widget.tacticalboardview.BitmapUtils;
import cn.galleno.lib.ui.widget.RequestPage;

import lib.android.entity.enums.DataSource;
import lib.android.widget.CircleImageView;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONObject;

public class UserDataActivity extends BaseActivity implements View.OnClickListener {

    //id
    private String userId;

    // 用户数据
    private JSONObject userData;
    private RequestPage requestPage;

    // 分享控制
    private ScrollView scrollCard;

    private CircleImageView faceImage;
    private TextView nameText, positionText, ageText, weightText, heightText;
    private TextView appearText, matchText, trainText, monthCountText, weekCountText, weekAverageText;
    private NumberProgressBar responseProgress, appointmentProgress, attendProgress;
    private TextView respondRateText, respondStatisticsText, appointRateText, appointStatisticsText, attendRateText, attendStatisticsText;
    /**
     * matchCountText shows the yellow/red card counts rather than a match count, and cardText is
     * the label above it.
     */
    private TextView winRateText, goalCountText, assistCountText, matchCountText,tvAvgGoalCount,tvAvgAssistsCount, cardText;
    private RoundProgressBar winProgress, drawProgress, loseProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        // Views are looked up before the request is sent because the response callback writes
        // straight into these fields.
        initViews();
        // Read before loadUserProfile so that getRequestParam can put it in the request; a missing
        // extra leaves it null.
        userId = getIntent().getStringExtra(IntentKeys.USER_ID);
        loadUserProfile();
    }

    private void initViews() {
        findViewById(R.id.iv_share).setOnClickListener(this);
        requestPage = (RequestPage) findViewById(R.id.page);
        scrollCard = (ScrollView) findViewById(R.id.scroll_card);

        faceImage = (CircleImageView) findViewById(R.id.civ_cover);
        nameText = (TextView) findViewById(R.id.tv_name);
        ageText = (TextView) findViewById(R.id.tv_age);
        positionText = (TextView) findViewById(R.id.tv_member_position);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightText = (TextView) findViewById(R.id.tv_weight);
        appearText = (TextView) findViewById(R.id.tv_user_appear);
        matchText = (TextView) findViewById(R.id.tv_user_match);
        trainText = (TextView) findViewById(R.id.tv_user_train);
        monthCountText = (TextView) findViewById(R.id.tv_user_month_count);
        weekCountText = (TextView) findViewById(R.id.tv_user_week_count);
        weekAverageText = (TextView) findViewById(R.id.tv_user_week_average);
        respondRateText = (TextView) findViewById(R.id.tv_respond_rate);
        respondStatisticsText = (TextView) findViewById(R.id.tv_respond_statistics);
        responseProgress = (NumberProgressBar) findViewById(R.id.npb_response);
        appointRateText = (TextView) findViewById(R.id.tv_appoint_rate);
        appointStatisticsText = (TextView) findViewById(R.id.tv_appoint_statistics);
        appointmentProgress = (NumberProgressBar) findViewById(R.id.npb_appointment);
        attendRateText = (TextView) findViewById(R.id.tv_attend_rate);
        attendStatisticsText = (TextView) findViewById(R.id.tv_attend_statistics);
        attendProgress = (NumberProgressBar) findViewById(R.id.npb_attendent);
        winProgress = (RoundProgressBar) findViewById(R.id.rpb_w);
        drawProgress = (RoundProgressBar) findViewById(R.id.rpb_d);
        loseProgress = (RoundProgressBar) findViewById(R.id.rpb_l);
        cardText = (TextView) findViewById(R.id.tv_card);
        // The card label is fixed in code; the value under it is written to matchCountText in
        // bindUserData.
        cardText.setText("黄牌/红牌");
        winRateText = (TextView) findViewById(R.id.tv_win_rate);
        goalCountText = (TextView) findViewById(R.id.tv_goal_count);
        assistCountText = (TextView) findViewById(R.id.tv_assist_count);
        matchCountText = (TextView) findViewById(R.id.tv_match_count);
        tvAvgGoalCount = (TextView) findViewById(R.id.tv_avg_goal_count);
        tvAvgAssistsCount = (TextView) findViewById(R.id.tv_avg_assists_count);
    }

    private void loadUserProfile() {
        // Anonymous PageDataModel that supplies the api tag, the parameters and the handling of
        // the answer; send() at the end issues the request.
        new PageDataModel(requestPage) {
            @Override
            protected String getApiTag() {
                return "user/profile";
            }

            @Override
            protected Object getRequestParam() {
                // The only parameter is the viewed user's id under t_u_id, the same key
                // UserTimeActivity uses for its requests.
                return new JSONObject().put("t_u_id", userId);
            }

            @Override
            public Object deserializeData(String data) {
                // onData casts what arrives back to JSONObject, so the parsed body must stay an
                // object.
                return new JSONObject(data);
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }

            @Override
            protected boolean onData(Object data, DataSource dataSource) {
                // Only answers from the server are bound; a null result or one from any other
                // DataSource leaves the screen as it was.
                if (data != null && dataSource == DataSource.SERVER) {
                    userData = (JSONObject) data;
                    System.out.println("user=" + userData);
                    bindUserData();
                }
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }
        }.send();
    }

    private void bindUserData() {
        // The avatar comes from the small face URL, with the default face as placeholder, fitted
        // to 60 by 60.
        Singletons.get(ImageLoader.class).getRequest(userData.getString("face_s"))
                .into(faceImage)
                .placeholder(R.drawable.face_default)
                .fitSize(60.0F, 60.0F)
                .commit();

        nameText.setText(userData.getString("nick"));

        // The position badge gets both the position id and its display name.
        MatchHelper.setGroupBadge(positionText, userData.getInt("field_position_id"), userData.getString("field_position"));
        // Empty values skip the label entirely: age "25" shows 年龄:25岁, while "" keeps the layout's
        // own text.
        setLabeledText(ageText, "年龄:", userData.getString("age"), "岁");
        setLabeledText(weightText, "体重:", userData.getString("body_weight"), "KG");
        setLabeledText(heightText, "身高:", userData.getString("body_height"), "CM");

        // 用户数据
        appearText.setText(userData.getString("match_count"));
        matchText.setText(userData.getString("format_num"));
        trainText.setText(userData.getString("train_num"));
        monthCountText.setText(userData.getString("latest_month_play"));
        weekCountText.setText(userData.getString("latest_week_play"));
        // weekly_play is read as a double, so 2 shows as 2.0; the other counts are shown as the
        // strings sent.
        weekAverageText.setText(userData.getDouble("weekly_play") + "");

        // 响应率，预约率，出勤率
        int respondRate = userData.getInt("respond_rate");
        respondRateText.setText(respondRate + "%");
        // Responses are counted against all_match_count, for example 9/12.
        respondStatisticsText.setText(userData.getString("respond_num") + "/" + userData.getString("all_match_count"));
        // A zero rate starts no animation, so the bar keeps its current progress; a nonzero rate
        // animates from the current value up to the rate.
        if (respondRate != 0) {
            animateProgress(respondRate, responseProgress);
        }

        int appointmentRate = userData.getInt("appointment_rate");
        appointRateText.setText(appointmentRate + "%");
        // The appointment ratio uses confirm_num over sign_num, unlike the other two rows.
        appointStatisticsText.setText(userData.getString("confirm_num") + "/" + userData.getString("sign_num"));
        if (appointmentRate != 0) {
            animateProgress(appointmentRate, appointmentProgress);
        }

        int attendanceRate = userData.getInt("attendence_rate");
        attendRateText.setText(attendanceRate + "%");
        // Attendance reuses match_count, the appearance figure shown above, over all_match_count.
        attendStatisticsText.setText(userData.getString("match_count") + "/" + userData.getString("all_match_count"));
        if (attendanceRate != 0) {
            animateProgress(attendanceRate, attendProgress);
        }

        // 胜负关系相关
        int roundMax = userData.getInt("format_num");
        // All three rings share format_num as their maximum, the same value matchText shows, and
        // each ring fills to its own count from the response.
        winProgress.setRoundmax(roundMax);
        animateRoundProgress(roundMax, userData.getInt("win_count"), winProgress);
        drawProgress.setRoundmax(roundMax);
        animateRoundProgress(roundMax, userData.getInt("draw_count"), drawProgress);
        loseProgress.setRoundmax(roundMax);
        animateRoundProgress(roundMax, userData.getInt("lose_count"), loseProgress);

        // win_rate is shown as sent, with a percent sign; it is not derived from the counts above.
        winRateText.setText(userData.getString("win_rate") + "%");
        goalCountText.setText(userData.getString("goal_count"));
        assistCountText.setText(userData.getString("assists_count"));
        // Yellow and red card counts are joined as a fraction, for example 2/0.
        matchCountText.setText(userData.getString("yellow_card_count") + "/" + userData.getString("red_card_count"));
        tvAvgGoalCount.setText(userData.getString("avg_goal_count"));
        tvAvgAssistsCount.setText(userData.getString("avg_assists_count"));
    }


    /**
     * Writes title + data + fix only for non-empty data and leaves the view untouched otherwise;
     * data must not be null, since isEmpty is called on it.
     */
    private void setLabeledText(TextView textView, String title, String data, String fix) {
        if (!data.isEmpty()) {
            textView.setText(title + data + fix);
        }
    }

    /**
     * ObjectAnimator finds setProgress on the bar from the name "Progress". The duration is
     * proportional to the rate: 100 takes 2000 ms and 45 takes 45 * 2000 / 100 = 900 ms.
     */
    private void animateProgress(int rate, NumberProgressBar progress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(progress, "Progress", rate);
        animator.setDuration(rate * 2000 / 100);
        animator.start();
    }

    /**
     * Same timing rule for the rings, measured against roundMax: 5 wins out of 20 run 500 ms and a
     * full ring runs 2 seconds. With roundMax 0 the duration is 0, which avoids an integer
     * division by zero that would throw.
     */
    private void animateRoundProgress(int roundMax, int round, RoundProgressBar progress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(progress, "MatchNum", round);
        animator.setDuration(roundMax != 0 ? (round * 2000 / roundMax) : 0);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setImageOnly(true);
                // The scroll view is captured at the moment of the tap, so the image holds
                // whatever data is bound then.
                shareDialog.setShareContent(null, null, null, BitmapUtils.captureScrollView(scrollCard), null);
                shareDialog.show();
                break;
        }
    }
}
