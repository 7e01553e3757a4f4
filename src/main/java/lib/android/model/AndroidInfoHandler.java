package lib.android.model;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import lib.android.entity.MainHandler;
import lib.common.entity.InfoHandler;
import lib.common.model.Singletons;

/**
 * Writes the log to Android's log and shows messages and errors to the user as toasts on the main
 * thread, from whatever thread they are reported. A text already shown within the timeout is not
 * shown again, so a burst of equal errors (say, from several failing requests) makes one toast;
 * it is still logged each time.
 */
public class AndroidInfoHandler extends InfoHandler {

    private final Context context;
    private final long timeoutMillis;
    private String lastText;
    private long lastShownAt;

    public AndroidInfoHandler(Context context, long timeoutMillis) {
        this.context = context;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        toast(message);
    }

    @Override
    public void showError(String message) {
        super.showError(message);
        toast(message);
    }

    @Override
    protected void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    private void toast(final String text) {
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            if (TextUtils.equals(text, lastText) && now - lastShownAt < timeoutMillis) {
                return;
            }
            lastText = text;
            lastShownAt = now;
        }
        Singletons.get(MainHandler.class).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
