package lib.common.util;

/**
 * Writes log lines to the standard streams, tagged with the reporting class.
 */
public class ConsoleUtil {

    /**
     * Writes "tag: message" to standard error.
     */
    public static void error(Class<?> cls, String message) {
        System.err.println(StringUtil.getLogTag(cls) + ": " + message);
    }
}
