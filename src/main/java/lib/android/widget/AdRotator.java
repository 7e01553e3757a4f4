package lib.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * A banner of image frames that flips on its own (setFlipInterval, startFlipping) and by a swipe
 * longer than the flip distance: to the left for the next frame, to the right for the one before.
 * A tap tells the click listener which frame it hit. Each frame may get an indicator image in a
 * container, the shown frame's with the focused image.
 */
public class AdRotator extends ViewFlipper {

    /**
     * Hears taps on the frames.
     */
    public interface OnAdRotatorItemClickListener {

        void onAdRotatorItemClick(int position);
    }

    private static final int SLIDE_MILLIS = 300;

    private ViewGroup indicatorContainer;
    private int indicatorResId;
    private int focusedIndicatorResId;
    private int flipDistance;
    private OnAdRotatorItemClickListener onAdRotatorItemClickListener;
    private float downX;

    public AdRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipDistance = ViewConfiguration.get(context).getScaledTouchSlop();
        setSlideAnimations(true);
    }

    /**
     * Starts over without frames: stops flipping and removes the frames and their indicators.
     * Frames added next get an indicator in indicatorContainer, with indicatorResId or, for the
     * shown frame, focusedIndicatorResId; a null container gives none.
     */
    public void init(ViewGroup indicatorContainer, int indicatorResId, int focusedIndicatorResId) {
        stopFlipping();
        removeAllViews();
        if (this.indicatorContainer != null) {
            this.indicatorContainer.removeAllViews();
        }
        this.indicatorContainer = indicatorContainer;
        this.indicatorResId = indicatorResId;
        this.focusedIndicatorResId = focusedIndicatorResId;
    }

    /**
     * Adds a frame after the others, with its indicator.
     */
    public void addFrame(ImageView frame) {
        addView(frame);
        if (indicatorContainer != null) {
            ImageView indicator = new ImageView(getContext());
            int margin = (int) (3 * getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicatorContainer.addView(indicator, params);
            updateIndicators();
        }
    }

    /**
     * How far, in pixels, a finger must move sideways to flip; a shorter move is a tap.
     */
    public void setFlipDistance(int flipDistance) {
        this.flipDistance = flipDistance;
    }

    /**
     * Sets the listener of taps on the frames, replacing any set before.
     */
    public void setOnAdRotatorItemClickListener(OnAdRotatorItemClickListener listener) {
        onAdRotatorItemClickListener = listener;
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        updateIndicators();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > flipDistance) {
                    // The sideways swipe is ours, not a scrolling parent's.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                float distance = event.getX() - downX;
                if (Math.abs(distance) > flipDistance) {
                    flip(distance < 0);
                } else if (onAdRotatorItemClickListener != null && getChildCount() > 0) {
                    onAdRotatorItemClickListener.onAdRotatorItemClick(getDisplayedChild());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void flip(boolean forward) {
        setSlideAnimations(forward);
        if (forward) {
            showNext();
        } else {
            showPrevious();
        }
        setSlideAnimations(true);
        if (isFlipping()) {
            // The next automatic flip waits a whole interval again.
            stopFlipping();
            startFlipping();
        }
    }

    private void setSlideAnimations(boolean forward) {
        float direction = forward ? 1 : -1;
        setInAnimation(slide(direction, 0));
        setOutAnimation(slide(0, -direction));
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(SLIDE_MILLIS);
        return animation;
    }

    private void updateIndicators() {
        if (indicatorContainer == null) {
            return;
        }
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            ((ImageView) indicatorContainer.getChildAt(i)).setImageResource(
                    i == getDisplayedChild() ? focusedIndicatorResId : indicatorResId);
        }
    }
}
