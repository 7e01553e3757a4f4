package lib.common.entity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs and shows the app's messages. Priorities follow Android's log levels; messages below the set level are
 * not logged. This base writes to the console; a platform subclass shows messages to the user.
 */
public class InfoHandler {

    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int ERROR = 6;

    private int level = DEBUG;

    /**
     * Sets the lowest priority that is logged.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void debug(Class<?> tag, String message) {
        print(DEBUG, tag.getSimpleName(), message);
    }

    public void error(Class<?> tag, String message) {
        print(ERROR, tag.getSimpleName(), message);
    }

    /**
     * Logs the exception with its stack trace.
     */
    public void handleException(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        print(ERROR, e.getClass().getSimpleName(), trace.toString());
    }

    /**
     * Tells the user something went well or needs attention.
     */
    public void showMessage(String message) {
        print(INFO, "message", message);
    }

    /**
     * Tells the user something failed.
     */
    public void showError(String message) {
        print(ERROR, "error", message);
    }

    private void print(int priority, String tag, String message) {
        if (priority >= level) {
            log(priority, tag, message);
        }
    }

    /**
     * Writes one message that passed the level.
     */
    protected void log(int priority, String tag, String message) {
        (priority >= ERROR ? System.err : System.out).println(tag + ": " + message);
    }
}
