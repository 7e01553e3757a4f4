package replacement;

/**
 * A request the server refuses: the code and message go back as the request's ret_code and err.
 */
public class ApiError extends Exception {

    /** Whole-batch code: the session is unknown or a request needs one. */
    public static final int SESSION_INVALID = 303;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
