/*
 * Sets a plain WebViewClient so links load in place, and attaches the view's own
 * ProgressWebChromeClient with onReceivedTitle overridden to copy each page title into the title
 * bar. The back icon just finishes.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.ui.widget.ProgressWebView;

/**
 * Shows the page of the URL extra, with the page's title in the title bar. Links open in the same
 * view.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.iv_web_back).setOnClickListener(this);
        final TextView titleView = (TextView) findViewById(R.id.tv_web_title);
        ProgressWebView webView = (ProgressWebView) findViewById(R.id.view_web);
        webView.setWebViewClient(new WebViewClient());
        // Created with webView.new, so it is an inner instance of this ProgressWebView. Only
        // onReceivedTitle is overridden, and its other callbacks stay as the widget defines them.
        webView.setWebChromeClient(webView.new ProgressWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(IntentKeys.URL));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
