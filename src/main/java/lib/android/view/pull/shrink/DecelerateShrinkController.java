package lib.android.view.pull.shrink;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Moves an offset, such as the height a pulled view shows, from one value to another on the main
 * thread, fast at first and slowing down at the end.
 */
public class DecelerateShrinkController {

    private static final long DURATION_MILLIS = 300;

    private ValueAnimator animator;

    /**
     * Stops a move on its way, then moves from from to to, telling listener each step; the last step
     * gives to.
     */
    public void shrink(int from, int to, final OnShrinkListener listener) {
        stop();
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onShrink((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Stops the move on its way, where it is; nothing is told afterwards.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Told each step of a move.
     */
    public interface OnShrinkListener {

        void onShrink(int offset);
    }
}
