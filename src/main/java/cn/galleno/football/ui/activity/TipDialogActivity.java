/*
 * Shows a prompt about a downloaded APK, built from an ApkDownloadEvent passed in the intent under
 * TIP_EVENT. setupButtons chooses the layout from the event type: types 2 and 3 hide the single
 * button and show a two-button row with an install button and a second button, and every other
 * type shows only the single button, which installs. The two-button types differ only in the
 * second button's label and in the flag passed to ApkDownloader.dismiss, false for 2 and true for
 * 3. Every button closes the dialog with the same exit animation.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.EventSubscriberI;
import cn.galleno.football.model.ApkDownloader;

import lib.android.util.CommonUtils;
import lib.common.model.Singletons;

public class TipDialogActivity extends BaseActivity {

    private TextView contentText;
    /**
     * Must be present in the intent; setupButtons reads its type without a null check.
     */
    private EventSubscriberI.ApkDownloadEvent tipData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_dialog);
        tipData = (EventSubscriberI.ApkDownloadEvent) getIntent().getSerializableExtra(IntentKeys.TIP_EVENT);
        contentText = (TextView) findViewById(R.id.tv_content);
        setupButtons();
    }

    private void setupButtons() {
        // For example, type 2 shows the two-button row and, on the second button, calls dismiss
        // with false; type 3 does the same with true; type 1 falls to default and shows only the
        // single install button.
        switch (tipData.getType()) {
            case 2:
                contentText.setText(tipData.getContent());
                findViewById(R.id.btn_finish).setVisibility(View.GONE);
                findViewById(R.id.layout_select).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonUtils.installApk(TipDialogActivity.this, tipData.getApkPath());
                        finish();
                        overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
                    }
                });
                ((TextView) findViewById(R.id.btn)).setText("稍后处理");
                findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the event's download key with false, then closes.
                        Singletons.get(ApkDownloader.class).dismiss(tipData.getDownloadKey(), false);
                        finish();
                        overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
                    }
                });
                break;
            case 3:
                contentText.setText(tipData.getContent());
                findViewById(R.id.btn_finish).setVisibility(View.GONE);
                findViewById(R.id.layout_select).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonUtils.installApk(TipDialogActivity.this, tipData.getApkPath());
                        finish();
                        overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
                    }
                });
                ((TextView) findViewById(R.id.btn)).setText("忽略");
                findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same call as type 2, but with true.
                        Singletons.get(ApkDownloader.class).dismiss(tipData.getDownloadKey(), true);
                        finish();
                        overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
                    }
                });
                break;

            // Covers every type other than 2 and 3; here the single button installs and the
            // two-button row stays hidden.
            default:
                contentText.setText(tipData.getContent());
                findViewById(R.id.btn_finish).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonUtils.installApk(TipDialogActivity.this, tipData.getApkPath());
                        finish();
                        overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
                    }
                });
                findViewById(R.id.layout_select).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back event, so repeats from a held key do not run finish and the
        // transition again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            overridePendingTransition(R.anim.activity_out, R.anim.activity_in);
        }
        return super.onKeyDown(keyCode, event);
    }

}
