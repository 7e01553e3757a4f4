/*
 * Joins a team with a six-digit join password. A tap on the add button first validates the input
 * with a StringMatcher, whose violations call onViolate, then posts the password to "team/join".
 * Success posts a ConfirmEvent on the session event bus and closes the screen; failure is routed
 * to this activity's onError, which picks the message by status code.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.talrolor.net.publish.client.ErrorListener;
import cn.galleno.football.R;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.core.AsyncResponseHandler;

import lib.android.model.EditTextChecker;
import lib.common.model.Singletons;
import lib.common.model.StringMatcher;
import lib.common.model.json.JSONObject;

/**
 * 加入球队页面
 * 
 */
public class JoinTeamActivity extends BaseActivity implements View.OnClickListener,
        ErrorListener, StringMatcher.OnViolationListener {

    private EditText passwordInput;
    private StringMatcher passwordMatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_team_pwd);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_add_team).setOnClickListener(this);
        passwordInput = (EditText) findViewById(R.id.et_add_team_pwd);
        // The matcher requires an integer of exactly 6 characters and reports any violation to
        // onViolate.
        passwordMatcher = new StringMatcher().integer(true, false, this)
                .length(6, 6, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;

        case R.id.bt_add_team:
            // A failing check returns here, so no request is sent.
            if (!Singletons.get(EditTextChecker.class)
                    .check(passwordInput, passwordMatcher).isPass()) {
                return;
            }

            AppSession.getInstance()
                    .getClient()
                    .new TextRequest()
                    .append("team/join",
                            new JSONObject().put("join_password",
                                    passwordInput.getText().toString()),
                            new AsyncResponseHandler() {

                                @Override
                                protected void handleBusinessData(Object successData) {
                                    // A failure while posting the event is reported through the
                                    // InfoHandler, and finish still runs afterwards.
                                    try {
                                        AppSession
                                                .getInstance()
                                                .getEventBus()
                                                .post(new SelectListener.ConfirmEvent());
                                    } catch (Exception e) {
                                        AppSession.getInstance()
                                                .getInfoHandler()
                                                .handleException(e);
                                    }
                                    JoinTeamActivity.this.finish();
                                }

                                @Override
                                public void onError(int code, String message) {
                                    // Forwards to the activity's own onError so one method maps
                                    // every failure code to a message.
                                    JoinTeamActivity.this.onError(code, message);
                                }
                            }).send(new LoadingView(this).setMessage("正在请求中"));
            break;

        default:
            break;
        }
    }

    @Override
    public void onViolate() {
        AppSession.getInstance().getInfoHandler().showMessage("密码必须为6位数字");
    }

    @Override
    public void onError(int code, String message) {
        // Code 418 shows "你已加入该球队" (already joined this team) as an error; every other code shows
        // "输入的密码无效" (invalid password) as a message.
        if (code == 418) {
            AppSession.getInstance().getInfoHandler().showError("你已加入该球队");
        } else {
            AppSession.getInstance().getInfoHandler().showMessage("输入的密码无效");
        }
    }
}
