package lib.common.entity;

/**
 * Thrown when a value that a caller needs is missing: a JSON key that is absent, null or of another type, or
 * data that was never loaded.
 */
public class CheckedNullPointerException extends NullPointerException {

    private static final long serialVersionUID = 1L;

    public CheckedNullPointerException(String message) {
        super(message);
    }

    /**
     * Throws when the value is null.
     */
    public static void check(Object value) throws CheckedNullPointerException {
        if (value == null) {
            throw new CheckedNullPointerException("value is null");
        }
    }
}
