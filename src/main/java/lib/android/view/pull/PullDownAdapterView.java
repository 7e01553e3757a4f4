package lib.android.view.pull;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pull an AdapterView (a ListView, a GridView) down once it shows its top: a drag
 * downwards from there, past the touch slop, becomes a pull that the hooks follow instead of the list.
 * Dragging back up to where the pull started ends it and hands the gesture back to the list.
 */
public class PullDownAdapterView implements PullDownSource, View.OnTouchListener {

    private final AdapterView<?> adapterView;
    private final int touchSlop;
    private final List<Hook> hooks = new ArrayList<>();
    /**
     * Where the gesture went down; NaN when the list has not seen it.
     */
    private float downY = Float.NaN;
    /**
     * Where the pull started, the distance hooks get is measured from it.
     */
    private float startY;
    private boolean pulling;

    public PullDownAdapterView(AdapterView<?> adapterView) {
        this.adapterView = adapterView;
        touchSlop = ViewConfiguration.get(adapterView.getContext()).getScaledTouchSlop();
        adapterView.setOnTouchListener(this);
    }

    @Override
    public void addHook(Hook hook) {
        if (!hooks.contains(hook)) {
            hooks.add(hook);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    // A row or header that took the down leaves it unseen; the list sees the
                    // moves once it intercepts them.
                    if (Float.isNaN(downY)) {
                        downY = y;
                    }
                    if (y - downY <= touchSlop || !isAtTop()) {
                        // While the list scrolls, the pull can only start from where it shows its top.
                        if (!isAtTop()) {
                            downY = y;
                        }
                        return false;
                    }
                    pulling = true;
                    startY = downY + touchSlop;
                    // The list drops its press and scroll of this gesture.
                    forward(event, MotionEvent.ACTION_CANCEL);
                }
                int distance = (int) (y - startY);
                if (distance > 0) {
                    for (Hook hook : hooks) {
                        hook.onPull(distance);
                    }
                } else {
                    release();
                    // The list takes the gesture over from here, as if it went down here.
                    downY = y;
                    forward(event, MotionEvent.ACTION_DOWN);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = Float.NaN;
                if (pulling) {
                    release();
                    return true;
                }
                return false;
            default:
                return pulling;
        }
    }

    private void release() {
        pulling = false;
        for (Hook hook : hooks) {
            hook.onRelease();
        }
    }

    private void forward(MotionEvent event, int action) {
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setAction(action);
        adapterView.onTouchEvent(copy);
        copy.recycle();
    }

    /**
     * Whether the first item shows whole, or there is none.
     */
    private boolean isAtTop() {
        return adapterView.getChildCount() == 0 || adapterView.getFirstVisiblePosition() == 0
                && adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
    }
}
