package lib.android.view;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import lib.android.entity.enums.Alignment;
import lib.android.entity.enums.Orientation;

/**
 * A popup window of a fixed size that opens beside an anchor view.
 */
public class ConvenientPopupWindow extends PopupWindow {

    public ConvenientPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * Shows the window outside the anchor, on the side given by orientation, gap pixels away from
     * it, and aligned with the anchor along that side as alignment says.
     */
    public void showOutside(View anchor, Orientation orientation, Alignment alignment, int gap) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        switch (orientation) {
            case LEFT:
                x -= getWidth() + gap;
                break;
        }
        switch (alignment) {
            case CENTER:
                y += (anchor.getHeight() - getHeight()) / 2;
                break;
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
