package cn.galleno.football.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side menu under a sliding front view: the first child is the menu, the last child the content,
 * which the user drags (or open/close slide) to the right by up to the range, uncovering the menu.
 */
public class DragLayout extends FrameLayout {

    /**
     * Where the content is: at rest over the menu, slid fully open, or in between.
     */
    public enum DragStatus {
        CLOSE, OPEN, DRAG
    }

    /**
     * Told when the content comes to rest open or closed, and of each move in between.
     */
    public interface DragListener {

        void onOpen();

        void onClose();

        /**
         * percent: how far open, 0 closed to 1 open.
         */
        void onDrag(float percent);
    }

    private final ViewDragHelper dragHelper;
    private DragListener listener;
    private DragStatus status = DragStatus.CLOSE;
    private boolean enableDrag = true;
    /** The offset of an open content, in px; 0 until set or until the first layout takes 60% of the width. */
    private int range;
    private int contentLeft;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return enableDrag && child == getContent();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, range));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                contentLeft = left;
                onMoved();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean open = xvel > 0 || (xvel == 0 && contentLeft > range / 2);
                settleTo(open ? range : 0);
            }
        });
    }

    public void setDragStatusListener(DragListener listener) {
        this.listener = listener;
    }

    /**
     * How far, in px, the content slides to open.
     */
    public void setRange(int range) {
        this.range = range;
    }

    /**
     * false keeps the user from dragging the content; open, close and toggleMenu still slide it.
     */
    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    public DragStatus getStatus() {
        return status;
    }

    /**
     * Puts the content open or closed at once, without sliding; DRAG changes nothing.
     */
    public void setStatus(DragStatus status) {
        if (status == DragStatus.DRAG) {
            return;
        }
        dragHelper.abort();
        View content = getContent();
        int left = status == DragStatus.OPEN ? range : 0;
        if (content != null) {
            content.offsetLeftAndRight(left - contentLeft);
        }
        contentLeft = left;
        onMoved();
    }

    /**
     * Slides the content open.
     */
    public void open() {
        settleTo(range);
    }

    /**
     * Slides the content closed.
     */
    public void close() {
        settleTo(0);
    }

    /**
     * Closes an open menu, opens it otherwise.
     */
    public void toggleMenu() {
        if (status == DragStatus.OPEN) {
            close();
        } else {
            open();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableDrag && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDrag) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onMoved();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (range == 0) {
            range = (int) (w * 0.6f);
        }
    }

    /**
     * Lays the children out as a FrameLayout does, then keeps the content where it was slid to.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = getContent();
        if (content != null) {
            content.offsetLeftAndRight(contentLeft);
        }
    }

    private View getContent() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void settleTo(int left) {
        View content = getContent();
        if (content == null) {
            return;
        }
        if (dragHelper.smoothSlideViewTo(content, left, content.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            contentLeft = left;
            onMoved();
        }
    }

    /**
     * Works out the status from the content's offset, hides the menu while it is covered and tells
     * the listener.
     */
    private void onMoved() {
        DragStatus last = status;
        if (contentLeft == 0) {
            status = DragStatus.CLOSE;
        } else if (contentLeft == range) {
            status = DragStatus.OPEN;
        } else {
            status = DragStatus.DRAG;
        }
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(status == DragStatus.CLOSE ? INVISIBLE : VISIBLE);
        }
        if (listener == null) {
            return;
        }
        listener.onDrag(range == 0 ? 0 : contentLeft / (float) range);
        if (status != last && status == DragStatus.OPEN) {
            listener.onOpen();
        } else if (status != last && status == DragStatus.CLOSE) {
            listener.onClose();
        }
    }
}
