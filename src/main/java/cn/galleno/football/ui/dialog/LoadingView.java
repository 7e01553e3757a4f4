/*
 * Customises LoadingDialog in two ways. Errors are shown as a message through the session's info
 * handler. The loading logo spins with a constant-speed rotation while shown and is left still
 * when hidden.
 */
package cn.galleno.football.ui.dialog;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.galleno.football.R;
import cn.galleno.football.model.AppSession;

import com.galleno.lib.dialog.LoadingDialog;

public class LoadingView extends LoadingDialog {

    private Animation rotateAnimation;

    public LoadingView(Context context) {
        super(context);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        // Setting the interpolator in code replaces any easing from the animation resource, so
        // each turn runs at the same speed.
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void showError(String msg) {
        AppSession.getInstance().getInfoHandler().showMessage(msg);
    }

    @Override
    protected void showLoadingImage(ImageView logo, boolean bShow) {

        // The image is set whether showing or hiding, so the same frame stays in place when the
        // spin is cleared.
        logo.setImageResource(R.drawable.loading_s1);
        if (bShow) {
            logo.startAnimation(rotateAnimation);
        } else {
            logo.clearAnimation();
        }
    }

}
