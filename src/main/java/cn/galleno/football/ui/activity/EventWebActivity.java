package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.ui.widget.ProgressWebView;

/**
 * A cup event's web page (URL extra): its rules when WEB_FLAG is true, its schedule otherwise,
 * which gives the title. Links open in the same view.
 */
public class EventWebActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        findViewById(R.id.tv_back).setOnClickListener(this);
        boolean rules = getIntent().getBooleanExtra(IntentKeys.WEB_FLAG, false);
        ((TextView) findViewById(R.id.tv_event_web_title)).setText(rules ? "赛事规程" : "赛程");
        ProgressWebView webView = (ProgressWebView) findViewById(R.id.wv_regulation_content);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(IntentKeys.URL));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
