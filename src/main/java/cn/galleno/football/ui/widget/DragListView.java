package cn.galleno.football.ui.widget;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging: a long press picks a row up, and dropping it over
 * another row tells the listener to move it there. The list scrolls while the row is moved near its
 * top or bottom edge. The listener moves the data and refreshes the adapter.
 */
public class DragListView extends ListView {

    /**
     * Hears a row dropped in a new place.
     */
    public interface OnOrderChangeListener {

        /**
         * The row at fromPosition was dropped on the row at toPosition (adapter positions).
         */
        void onOrderChange(int fromPosition, int toPosition);
    }

    private OnOrderChangeListener listener;
    /**
     * The adapter position of the row being dragged; INVALID_POSITION when none is.
     */
    private int dragPosition = INVALID_POSITION;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                view.startDrag(ClipData.newPlainText("", ""), new DragShadowBuilder(view), null, 0);
                return true;
            }
        });
        setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return onRowDrag(event);
            }
        });
    }

    public void setOnChangeListener(OnOrderChangeListener listener) {
        this.listener = listener;
    }

    private boolean onRowDrag(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Only drags started by this list are taken.
                return dragPosition != INVALID_POSITION;
            case DragEvent.ACTION_DRAG_LOCATION:
                int edge = getHeight() / 6;
                if (event.getY() < edge) {
                    smoothScrollBy(-edge / 4, 50);
                } else if (event.getY() > getHeight() - edge) {
                    smoothScrollBy(edge / 4, 50);
                }
                return true;
            case DragEvent.ACTION_DROP:
                int target = rowAt(event.getY());
                if (target != INVALID_POSITION && target != dragPosition && listener != null) {
                    listener.onOrderChange(dragPosition, target);
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                dragPosition = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }

    /**
     * The position of the shown row at y; a divider counts for the row below it, the space under
     * the last row for the last row.
     */
    private int rowAt(float y) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return count == 0 ? INVALID_POSITION : getFirstVisiblePosition() + count - 1;
    }
}
