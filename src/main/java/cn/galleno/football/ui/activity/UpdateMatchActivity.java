/*
 * Edits an existing match passed as JSON in the intent. onCreate copies the match fields into a
 * BattleInfo, picks the training or the formal form fragment by match_type_id, locks the time when
 * state is not 1, and hands the BattleInfo to the fragment after the transaction runs. onClick
 * handles three controls: the back icon asks before discarding, the finish control validates the
 * form and sends "match/set", and the cancel button asks before sending "match/cancel". Both
 * successful requests post the same two events with different flags and close the activity. The
 * hardware back key shows the same discard prompt as the back icon.
 */
package cn.galleno.football.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.BattleInfo;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.LoginListener;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.football.ui.fragment.BaseFragment;
import cn.galleno.football.ui.fragment.MatchFormalFragment;
import cn.galleno.football.ui.fragment.MatchTrainFragment;

import com.galleno.lib.core.AsyncResponseHandler;

import lib.common.model.json.JSONObject;

/**
 * 修改比赛
 */
public class UpdateMatchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent with both the update and the cancel request, and posted as a string in the LoginEvent.
     */
    private int matchId;
    private BaseFragment currentFragment;
    private BattleInfo battleInfo;
    /**
     * Any value other than 1 locks the time in the form and makes the submit send 0 as the match
     * time.
     */
    private int matchState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_match);
        // Fields read with get are needed for every match; those read with opt may be missing,
        // such as the opponent fields of a training match.
        JSONObject match = new JSONObject(getIntent().getStringExtra(IntentKeys.MATCH_JSON));
        matchId = match.getInt("match_id");
        TextView t_match_type = (TextView) findViewById(R.id.tv_match_type);
        findViewById(R.id.tv_finish).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        String match_type_id = match.getString("match_type_id");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        battleInfo = new BattleInfo();
        battleInfo.setMatchTime(match.getLong("match_time"));
        battleInfo.setCourtId(match.optInt("court_id"));
        battleInfo.setCourtName(match.optString("court_name"));
        battleInfo.setClothesColorId(match.optInt("clothes_color_id"));
        battleInfo.setRemarks(match.optString("remarks"));
        matchState = match.getInt("state");
        // Only "3" selects the training form; every other type id, for example "1", selects the
        // formal form and also fills the opponent fields.
        if (match_type_id.equals("3")) {
            t_match_type.setText("训练赛");
            currentFragment = new MatchTrainFragment();
            if (matchState != 1)
                currentFragment.setTimeLocked(true);
        } else {
            t_match_type.setText("比赛");
            currentFragment = new MatchFormalFragment();
            if (matchState != 1)
                currentFragment.setTimeLocked(true);
            // Opponent team, its kit colour and the event name apply only to the formal form.
            battleInfo.setBattleTeamId(match.optInt("battle_t_id"));
            battleInfo.setBattleTeamName(match.optString("battle_full_name"));
            battleInfo.setBattleClothesColorId(match.optInt("battle_clothes_color_id"));
            battleInfo.setEventName(match.optString("event_name"));
        }
        if (currentFragment != null) {
            transaction.replace(R.id.bg_head_placeholder, currentFragment);
            // commit only schedules the replace, so the fragment has no view yet at this point;
            // the posted Runnable below runs later on the main thread.
            transaction.commit();
        }
        // pass the match data once the fragment's view exists
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                if (currentFragment != null)
                    currentFragment.bindData(battleInfo);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("取消修改比赛").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.tv_finish:
                // Does nothing unless the fragment reports data, so an incomplete form sends no
                // request.
                if (currentFragment != null && currentFragment.hasData()) {
                    BattleInfo event = (BattleInfo) currentFragment.getData();
                    // The edited time is replaced by 0 here, matching the locked time field.
                    if (matchState != 1)
                        event.setMatchTime(0L);
                    String eventName = event.toJson().opt("event_name").toString();
                    // For example, a 31-character event name shows the error and returns before
                    // any request is sent; 30 characters pass.
                    if (eventName.length() > 30) {
                        AppSession.getInstance().getInfoHandler().showError("赛事名称不能超过30个字符");
                        return;
                    }
                    String eventNote = event.toJson().get("remarks").toString();
                    // The remarks limit is 140 characters and is checked the same way, after the
                    // event name.
                    if (eventNote.length() > 140) {
                        AppSession.getInstance().getInfoHandler().showError("备注内容不能超过140个字符");
                        return;
                    }

                    // The body is the form's JSON with match_id added; the LoadingView is passed
                    // to send with its "submitting" message.
                    AppSession.getInstance().getClient().new TextRequest().append("match/set", event.toJson().put("match_id",
                            matchId), new AsyncResponseHandler() {

                        @Override
                        protected void handleBusinessData(Object res) {
                            try {
                                // The update posts LoginEvent with false, then TypeEvent; the
                                // cancel path posts the same two events with true and in reverse
                                // order. Failures while posting are reported, and finish still
                                // runs.
                                AppSession.getInstance().getEventBus().post(new LoginListener.LoginEvent(matchId + "", false));
                                AppSession.getInstance().getEventBus().post(new SelectListener.TypeEvent(SelectListener.TypeEvent.TYPE_THIRD));
                            } catch (Exception e) {
                                AppSession.getInstance().getInfoHandler().handleException(e);
                            }
                            finish();
                        }

                        @Override
                        public void onError(int responseCode, String message) {
                            AppSession.getInstance().getInfoHandler().showError(message);
                        }
                    }).send(new LoadingView(this).setMessage("正在提交数据"));
                }
                break;
            case R.id.btn_cancel:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否取消比赛")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Only match_id is sent; the request starts after the confirm
                                // dialog is dismissed.
                                AppSession.getInstance().getClient().new TextRequest().append("match/cancel",
                                        new JSONObject().put("match_id", matchId), new AsyncResponseHandler() {

                                    @Override
                                    protected void handleBusinessData(Object res) {
                                        AppSession.getInstance().getInfoHandler().showMessage("取消成功...");
                                        try {
                                            AppSession.getInstance().getEventBus().post(new SelectListener.TypeEvent(SelectListener.TypeEvent.TYPE_THIRD));
                                            AppSession.getInstance().getEventBus().post(new LoginListener.LoginEvent(matchId + "", true));
                                        } catch (Exception e) {
                                            AppSession.getInstance().getInfoHandler().handleException(e);
                                        }
                                        finish();
                                    }
                                }).send(new LoadingView(UpdateMatchActivity.this).setMessage("正在提交数据"));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed by returning true, so the activity does not close at
        // once; it closes only through the dialog's confirm button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("取消修改比赛").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
