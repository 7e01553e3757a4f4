/*
 * Per-team settings screen opened from the settings list with a team id and a creator flag.
 * loadTeam reads those extras, then a PageDataModel fetches team/show and fills the logo, name,
 * quit button and three notice switches. Tapping a switch flips its icon, sends user/set_notice
 * and queues a reload of the team in the same pack, with skipNextRefresh keeping that reload from
 * repainting the switches. Confirming the quit button calls team/dissolve for the creator or
 * team/quit otherwise, and on success sets RESULT_OK so the caller reloads its team list.
 */
package cn.galleno.football.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.cache.CachePageRequest;
import com.galleno.lib.core.AsyncResponseHandler;

import lib.android.entity.enums.DataSource;
import lib.android.widget.CustomImageView;
import lib.android.widget.RequestListenPage;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;

public class SettingTeamActivity extends BaseActivity implements View.OnClickListener {

    private ImageView matchNoticeIcon;
    private ImageView momentNoticeIcon;
    private ImageView chatNoticeIcon;
    private Button quitButton;
    private CachePageRequest teamPage;

    private CustomImageView logoView;
    private TextView teamNameText;

    /**
     * Last team/show response; it is null until the first load, so notice toggles and logo taps do
     * nothing before then.
     */
    private JSONObject teamInfo;
    // Set after a notice toggle so the following reload keeps the icons just switched.
    private boolean skipNextRefresh;
    /**
     * Read from the launching intent, defaulting to 0 when the extra is missing.
     */
    private int teamId;
    private boolean isCreator;
    /**
     * Dissolve wording for the creator and quit wording otherwise, used in the button, the
     * confirmation and the success message.
     */
    private String quitLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_team);
        bindViews();
        setListeners();
        loadTeam();
    }

    private void bindViews() {
        logoView = (CustomImageView) findViewById(R.id.iv_logo);
        teamNameText = (TextView) findViewById(R.id.tv_team_name);
        matchNoticeIcon = (ImageView) findViewById(R.id.iv_game_publish);
        momentNoticeIcon = (ImageView) findViewById(R.id.iv_time_publish);
        chatNoticeIcon = (ImageView) findViewById(R.id.iv_chat_publish);
        quitButton = (Button) findViewById(R.id.btn_quit_team);
    }

    private void setListeners() {
        matchNoticeIcon.setOnClickListener(this);
        momentNoticeIcon.setOnClickListener(this);
        chatNoticeIcon.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        logoView.setOnClickListener(this);
    }

    private void loadTeam() {
        teamId = getIntent().getIntExtra(IntentKeys.TEAM_ID, 0);
        isCreator = getIntent().getBooleanExtra(IntentKeys.IS_CREATOR, false);
        quitLabel = isCreator ? "解散" : "退出";
        // Requests team/show with the team id; errors from it are shown to the user.
        teamPage = new PageDataModel((RequestListenPage) findViewById(R.id.page)) {
            @Override
            protected Object getRequestParam() {
                return buildTeamParams();
            }

            @Override
            public void onError(int code, String errorMessage) {
                AppSession.getInstance().getInfoHandler().showError(errorMessage);
            }

            @Override
            public Object deserializeData(String json) {
                return new JSONObject(json);
            }

            @Override
            protected boolean onData(Object data, DataSource from) {
                // Stored for toggleNotice and the logo tap, which read the notice values and the
                // admin flag from it.
                teamInfo = (JSONObject) data;
                quitButton.setText(quitLabel + "球队");

                Singletons.get(ImageLoader.class).getRequest(teamInfo.getString("logo_s"))
                        .into(logoView)
                        .placeholder(R.drawable.teamlogo)
                        .fitSize(50f, 50f)
                        .commit();
                teamNameText.setText(teamInfo.getString("full_name"));

                // The first delivery after a toggle clears the flag and leaves the icons alone;
                // later ones repaint from match_notice, moment_notice and chat_notice, where 1
                // means on.
                if (skipNextRefresh) {
                    skipNextRefresh = false;
                } else {
                    matchNoticeIcon.setImageResource(teamInfo.optInt("match_notice") == 1 ? R.drawable.btn_on : R.drawable.btn_off);
                    momentNoticeIcon.setImageResource(teamInfo.optInt("moment_notice") == 1 ? R.drawable.btn_on : R.drawable.btn_off);
                    chatNoticeIcon.setImageResource(teamInfo.optInt("chat_notice") == 1 ? R.drawable.btn_on : R.drawable.btn_off);
                }
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            protected JSONObject buildTeamParams() {
                return new JSONObject()
                        .put("t_id", teamId);
            }

            @Override
            protected String getApiTag() {
                return "team/show";
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }
        };
        teamPage.send();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_game_publish:
                // Each switch sends its own type number together with the teamInfo key that holds
                // its current state.
                toggleNotice(2, "match_notice", matchNoticeIcon);
                break;
            case R.id.iv_time_publish:
                toggleNotice(1, "moment_notice", momentNoticeIcon);
                break;
            case R.id.iv_chat_publish:
                toggleNotice(3, "chat_notice", chatNoticeIcon);
                break;
            case R.id.iv_logo:
                // An admin edits the team's profile from its logo.
                if (teamInfo != null && teamInfo.optInt("is_admin") == 1) {
                    startActivity(new Intent(this, UpdateTeamActivity.class).putExtra(IntentKeys.icT_id, teamId));
                }
                break;
            case R.id.btn_quit_team:
                new AlertDialog.Builder(this).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The endpoint follows isCreator: dissolve for the creator, quit for a
                        // member.
                        AppSession.getInstance().getClient().new TextRequest()
                                .append(isCreator ? "team/dissolve" : "team/quit",
                                        new JSONObject().put("t_id", teamId),
                                        new AsyncResponseHandler() {
                                            @Override
                                            protected void handleBusinessData(Object data) {
                                                // If the team left was the current one, its saved
                                                // CURRENT_TEAM preference is removed.
                                                if (MatchHelper.getTeamId() == teamId) {
                                                    AppSession.getInstance().getUserPreferences().edit().remove(IntentKeys.CURRENT_TEAM).commit();
                                                }
                                                AppSession.getInstance().getInfoHandler().showMessage(quitLabel + "成功！");
                                                try {
                                                    // A failure while posting the ConfirmEvent goes to
                                                    // the info handler, so the result is still set and
                                                    // the screen still closes.
                                                    AppSession.getInstance().getEventBus().post(new SelectListener.ConfirmEvent());
                                                } catch (Exception e) {
                                                    AppSession.getInstance().getInfoHandler().handleException(e);
                                                }
                                                // RESULT_OK makes SettingActivity reload its team
                                                // list.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        })
                                .send(new LoadingView(SettingTeamActivity.this).setMessage("正在请求中"));
                        dialog.cancel();
                    }
                }).setTitle("提示").setMessage("你确定要" + quitLabel + "球队吗？").show();
                break;
        }
    }

    /**
     * Inverts the stored value: a key at 1 sends notice 0 and turns the icon off, anything else
     * sends 1 and turns it on; for example match_notice 1 sends type 2, the team id and notice 0.
     * The icon changes before the server answers.
     */
    private void toggleNotice(final int type, final String key, final ImageView imageView) {
        if (teamInfo == null) {
            return;
        }
        int notice = teamInfo.optInt(key);
        JSONObject param = new JSONObject().put("type", type).put("t_id", teamId);
        if (notice == 1) {
            param.put("notice", 0);
            imageView.setImageResource(R.drawable.btn_off);
        } else {
            param.put("notice", 1);
            imageView.setImageResource(R.drawable.btn_on);
        }
        RequestPack pack = AppSession.getInstance().getClient().new TextRequest()
                .append("user/set_notice", param, null);
        // The flag is set before the reload is appended and sent so that the reload's onData finds
        // it; batchAppendTo adds the team/show request to the same pack so teamInfo picks up the
        // new value.
        skipNextRefresh = true;
        teamPage.batchAppendTo(pack);
        pack.send(null);
    }

}
