package lib.android.entity;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the main looper: post and postDelayed run their tasks on the main (UI) thread, from
 * whatever thread they are called.
 */
public class MainHandler extends Handler {

    public MainHandler() {
        super(Looper.getMainLooper());
    }
}
