/*
 * Animates the pull-to-refresh icon. While the list is being pulled, or springs back in the reset
 * state, the icon's rotation follows the pull offset. When refreshing starts, a looping rotate
 * animation takes over, and it is cleared again on reset. The base RefreshViewHandler calls
 * onOffsetChange and onStateChange as the gesture moves through its states.
 */
package cn.galleno.football.model.teamhome;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import cn.galleno.football.R;

import lib.android.view.pull.refresh.RefreshState;
import lib.android.view.pull.refresh.RefreshViewHandler;

public class TeamHomeRefreshHandler extends RefreshViewHandler {
    private Animation rotateAnimation;
    private View iconView;

    public TeamHomeRefreshHandler(View refreshView) {
        super(0.3f, refreshView);
        iconView = refreshView.findViewById(R.id.iv);
        rotateAnimation = AnimationUtils.loadAnimation(refreshView.getContext(), R.anim.loading_rotate);
        // A linear interpolator keeps the spin at a constant speed, so repeated cycles join
        // without easing in and out.
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override protected void onOffsetChange(int offset, RefreshState refreshState, int defaultOffset) {
        if (refreshState == RefreshState.PullToRefresh || refreshState == RefreshState.Reset) {
            // A full pull to defaultOffset is one turn: an offset of 50 with a default of 100
            // gives 180 degrees.
            float rotateDegree = 360f * offset / defaultOffset;
            iconView.setRotation(rotateDegree);
        }
    }

    @Override protected void onStateChange(RefreshState viewState) {
        // This reads getCurrentState() rather than the viewState argument. States other than
        // Refreshing and Reset leave the icon unchanged.
        switch (getCurrentState()) {
            case Refreshing:
                iconView.startAnimation(rotateAnimation);
                break;
            case Reset:
                iconView.clearAnimation();
                break;
        }
    }
}
