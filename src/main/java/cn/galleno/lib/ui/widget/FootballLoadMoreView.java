/*
 * Load-more indicator: an ImageView showing a fixed drawable that spins with a rotate animation
 * while loading and is GONE otherwise.
 */
package cn.galleno.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.galleno.lib.ui.R;

import lib.android.view.pull.loadmore.LoadMoreView;

/**
 * 足球.
 */

public class FootballLoadMoreView extends ImageView implements LoadMoreView {
    private Animation animation;

    public FootballLoadMoreView(Context context) {
        super(context);
        initView();
    }

    public FootballLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setScaleType(ImageView.ScaleType.CENTER);

        setImageResource(R.drawable.loading_bootball);
        // Starts GONE so it takes no space in the list until onStartLoading makes it visible.
        setVisibility(GONE);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        // A linear interpolator keeps the rotation speed constant, with no ease at the start or
        // end of each turn.
        animation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onStartLoading() {
        setVisibility(VISIBLE);
        startAnimation(animation);
    }

    @Override
    public void onStopLoading() {
        // The animation is cleared before hiding, so the view does not keep animating while GONE.
        clearAnimation();
        setVisibility(GONE);
    }
}
