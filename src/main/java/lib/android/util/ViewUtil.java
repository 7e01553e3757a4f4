package lib.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

/**
 * Static helpers for views.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Writes the view's top-left corner on the screen into location (a new array when null) and
     * returns it: x at 0, y at 1.
     */
    public static int[] getLocationOnScreen(View view, int[] location) {
        if (location == null) {
            location = new int[2];
        }
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard shown for the activity's window.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideKeyboard(view != null ? view : activity.getWindow().getDecorView());
    }

    /**
     * Starts or stops the animation of the image's drawable (android:src), such as an
     * animation-list; a drawable that does not animate is left alone.
     */
    public static void switchAnimation(ImageView view, boolean on) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof Animatable) {
            if (on) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
    }
}
