/*
 * Drives a pull-to-refresh header: while the user drags, the loading image turns in step with the
 * pull distance, and each refresh state change swaps the hint text. The base RefreshViewHandler
 * calls onOffsetChange and onStateChange, and the constructor finds both views in headerView
 * before either callback can use them. Entering Refreshing starts a looping rotation that Reset
 * clears.
 */
package cn.galleno.football.model;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;

import lib.android.view.pull.refresh.RefreshState;
import lib.android.view.pull.refresh.RefreshViewHandler;

public class LoadingRefreshHandler extends RefreshViewHandler {

    private TextView hintText;
    private ImageView loadingImage;
    private Animation loadingAnimation;

    public LoadingRefreshHandler(View headerView) {
        super(0.3f, headerView);
        loadingImage = (ImageView) headerView.findViewById(R.id.iv_loading);
        hintText = (TextView) headerView.findViewById(R.id.tv_hint);
        loadingAnimation = AnimationUtils.loadAnimation(headerView.getContext(), R.anim.loading_rotate);
        // A linear interpolator keeps the spin at a constant speed with no easing at each turn.
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onOffsetChange(int offset, RefreshState state, int threshold) {
        if (state == RefreshState.PullToRefresh || state == RefreshState.Reset) {
            // A pull that reaches the threshold gives one full turn: offset 50 with threshold 100
            // rotates 180 degrees, and pulling past the threshold turns beyond 360.
            float v = 360f * offset / threshold;
            loadingImage.setRotation(v);
        }
    }

    @Override
    protected void onStateChange(RefreshState state) {
        switch (getCurrentState()) {
            case PullToRefresh:
                hintText.setText("下拉刷新");
                break;
            case ReleaseToRefresh:
                hintText.setText("松手刷新");
                break;
            case Refreshing:
                hintText.setText("数据加载中...");
                loadingImage.startAnimation(loadingAnimation);
                break;
            case Reset:
                hintText.setText("加载完成");
                loadingImage.clearAnimation();
                break;
        }
    }
}
