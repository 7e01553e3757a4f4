/*
 * Receives each BoardContainerView drag phase, always with the dragged view taken from the drag's
 * local state.
 */
package cn.galleno.football.ui.widget.tacticalboardview;

import android.view.View;

public interface DragListener {
    void onDragStarted(View draggedView);
    void onDragEntered(View draggedView);
    void onDragExited(View draggedView);
    void onDragEnded(View draggedView);
}
