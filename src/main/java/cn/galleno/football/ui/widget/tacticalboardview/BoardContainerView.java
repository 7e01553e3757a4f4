/*
 * Acts as the drop target for board items: it listens to its own drag events and keeps the last
 * pointer position. When a drag ends after a drop high enough on the board, it moves the dragged
 * view into itself at that position. The dragged view is always read from the drag's local state,
 * so a drag started elsewhere must pass the view there. Registered DragListeners hear each phase,
 * and the board size used for the drop and clamping checks is read once, at the first pre-draw.
 */
package cn.galleno.football.ui.widget.tacticalboardview;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.LinkedList;

public class BoardContainerView extends FrameLayout implements View.OnDragListener, ViewTreeObserver.OnPreDrawListener {
    /**
     * Listeners are called in insertion order; null entries are skipped.
     */
    private LinkedList<DragListener> dragListeners = new LinkedList<DragListener>();

    /**
     * Last position from ACTION_DRAG_LOCATION or ACTION_DROP. ACTION_DRAG_ENDED carries no usable
     * coordinates, so the drop decision reads these instead.
     */
    private float dragX = 0, dragY = 0;
    /**
     * Cleared at drag start and set only by ACTION_DROP, so a drag that ends anywhere else is
     * treated as not dropped.
     */
    private boolean dropped = false;
    /**
     * Both stay 0 until the first pre-draw.
     */
    private int viewWidth, viewHeight;

    public BoardContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnDragListener(this);
        getViewPortSize();
    }

    public BoardContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoardContainerView(Context context) {
        this(context, null);
    }

    private void getViewPortSize() {
        this.getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * One-shot: the listener removes itself and then records the measured size. Returning false
     * cancels this one drawing pass.
     */
    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
        return false;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            // Returning true here keeps this view receiving the rest of the drag's events.
            case DragEvent.ACTION_DRAG_STARTED:
                dropped = false;
                for (DragListener item : dragListeners) {
                    if (item != null) {
                        item.onDragStarted((View) event.getLocalState());
                    }
                }
                result = true;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                for (DragListener item : dragListeners) {
                    if (item != null) {
                        item.onDragEntered((View) event.getLocalState());
                    }
                }
                result = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                dragX = event.getX();
                dragY = event.getY();
                result = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                result = true;
                break;
            case DragEvent.ACTION_DROP:
                dragX = event.getX();
                dragY = event.getY();
                dropped = true;
                result = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Only a drop on this view counts, then the vertical position decides. A drop within
                // 20 px of the bottom edge counts as outside: the view is not moved, and onDragExited is reported.
                if (dropped && isDroppedInside()) {
                    moveDroppedView(v, event);
                    for (DragListener item : dragListeners) {
                        if (item != null) {
                            item.onDragEnded((View) event.getLocalState());
                        }
                    }
                } else {
                    for (DragListener item : dragListeners) {
                        if (item != null) {
                            item.onDragExited((View) event.getLocalState());
                        }
                    }
                }
                result = true;
                break;
        }
        return result;
    }

    /**
     * Reparents the dragged view. It is detached from its current parent, positioned, re-added
     * here and made visible again, since the drag start hid it.
     */
    private void moveDroppedView(View v, DragEvent dropEvent) {
        View view = (View) dropEvent.getLocalState();
        ViewGroup owner = (ViewGroup) view.getParent();
        owner.removeView(view);
        BoardContainerView container = (BoardContainerView) v;
        positionView(view);
        container.addView(view);
        view.setVisibility(View.VISIBLE);
        // Replaces any earlier touch listener, such as a row's hold-to-drag one. On the board a
        // plain touch down starts a new drag at once, again passing the view as local state, so
        // the next drop moves it again.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ClipData data = ClipData.newPlainText("", "");
                    DragShadowBuilder shadowBuilder = new DragShadowBuilder(v);
                    v.startDrag(data, shadowBuilder, v, 0);
                    v.setVisibility(View.INVISIBLE);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * With viewHeight 800, dragY 779 counts as inside and 780 as outside.
     */
    private boolean isDroppedInside() {
        return dragY < (viewHeight - 20);
    }

    /**
     * Centres the view on the drop point through translation, clamped so it stays within the
     * board. Example: with board width 400 and view width 60, dragX 100 gives 70, dragX 20 gives
     * -10 clamped to 0, and dragX 390 gives 360 clamped to 340.
     */
    private void positionView(View view) {
        float targetX = dragX - view.getWidth() / 2;
        if (targetX < 0) targetX = 0;
        if (targetX > viewWidth - view.getWidth()) targetX = viewWidth - view.getWidth();
        view.setTranslationX(targetX);

        float targetY = dragY - view.getHeight() / 2;
        if (targetY < 0) targetY = 0;
        if (targetY > viewHeight - view.getHeight()) targetY = viewHeight - view.getHeight();
        view.setTranslationY(targetY);
    }

    public void clearDragListeners() {
        dragListeners.clear();
    }

    public void addDragListener(DragListener dragListener) {
        dragListeners.add(dragListener);
    }

    public void removeDragListener(DragListener dragListener) {
        dragListeners.remove(dragListener);
    }
}
