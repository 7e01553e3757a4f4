/*
 * Request status page that fills in the hooks of RequestListenPage: it shows or hides a loading
 * panel, an error panel and a message view, sets their texts, and spins the loading image. The
 * layout is inflated into this view and every panel starts GONE; the base class decides when each
 * hook runs.
 */
package cn.galleno.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.lib.ui.R;

import lib.android.widget.RequestListenPage;

public class RequestPage extends RequestListenPage {
    private TextView messageView;

    private View loadingView;

    private View errorView;

    private ImageView loadingImage;


    private Animation loadingAnimation;

    private TextView retryView;
    private TextView errorText;

    /**
     * Only the XML constructor exists, so this page is created from a layout file.
     */
    public RequestPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.request_page, this);
        messageView = (TextView) findViewById(R.id.tv_message);
        loadingView = findViewById(R.id.view_request_loading);
        errorView = findViewById(R.id.view_request_error);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        retryView = (TextView) findViewById(R.id.tv_retry);
        errorText = (TextView) findViewById(R.id.tv_error);

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        loadingAnimation.setInterpolator(new LinearInterpolator());

        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        // The retry view starts GONE; its visibility is left to whoever receives it through
        // getRetryView.
        retryView.setVisibility(View.GONE);
    }

    @Override
    public void setErrorViewVisibility(boolean visibility) {
        // Each visibility setter maps true to VISIBLE and false to GONE, so a hidden panel takes
        // no layout space.
        errorView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingViewVisibility(boolean visibility) {
        loadingView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMessageViewVisibility(boolean visibility) {
        messageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getRetryView() {
        return retryView;
    }

    @Override
    public void setMessageText(String message) {
        messageView.setText(message);
    }



    @Override
    public void setErrorText(boolean noConnection) {
        // true gives the no-connection text, false the general network-error text.
        errorText.setText(noConnection ? "无网络连接" : "网络出错");
    }

    @Override
    public void startLoadingAnimation() {
        // The same Animation object is reused on every start; clearAnimation in
        // stopLoadingAnimation detaches it.
        loadingImage.startAnimation(loadingAnimation);
    }

    @Override
    public void stopLoadingAnimation() {
        loadingImage.clearAnimation();
    }


}
