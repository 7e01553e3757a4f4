/*
 * Handles each submit tap by reading the advice and phone fields, rejecting blank advice on the
 * spot, and otherwise posting both as one JSON object through the session client's text request
 * while a loading view is up. Success shows a thank-you and finishes. An error shows the server's
 * message and leaves the screen as it was.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.core.AsyncResponseHandler;

import lib.common.model.json.JSONObject;

/**
 * Sends the user's advice, with an optional phone number to answer on, to the server
 * (common/feedback) and closes once it is taken.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText adviceInput;

    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        adviceInput = (EditText) findViewById(R.id.et_advice);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so advice made only of spaces counts as empty and is never sent.
        String advice = adviceInput.getText().toString().trim();
        if (advice.isEmpty()) {
            AppSession.getInstance().getInfoHandler().showError("请输入您的意见");
            return;
        }
        // The phone is not checked and is sent even when blank, as the trimmed empty string.
        JSONObject params = new JSONObject().put("contents", advice)
                .put("phone", phoneInput.getText().toString().trim());
        // The handler is bound to this activity before the request goes out, and send gets a
        // LoadingView labelled with the submitting message.
        AppSession.getInstance().getClient().new TextRequest().append("common/feedback", params,
                new AsyncResponseHandler() {
                    @Override
                    protected void handleBusinessData(Object data) {
                        AppSession.getInstance().getInfoHandler().showMessage("感谢您的反馈");
                        // Closes only after the server has taken the advice.
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The screen stays open with the text kept, so it can be sent again.
                        AppSession.getInstance().getInfoHandler().showError(message);
                    }
                }.bindTo(this)).send(new LoadingView(this).setMessage("正在提交"));
    }
}
