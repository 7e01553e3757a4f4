/*
 * Returns the top edge of the view's visible window frame as the status bar height, or 0 for a
 * null view.
 */
package cn.galleno.football.util;

import android.graphics.Rect;
import android.view.View;

/**
 * Helper class with useful methods for Window
 *
 */
public class WindowHelper {
    public static int getStatusBarHeight(View view) {
        if (view == null)
            return 0;

        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);

        return rect.top;
    }
}
