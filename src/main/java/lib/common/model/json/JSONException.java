package lib.common.model.json;

/**
 * Thrown when a text is not valid JSON or a value can't be stored.
 */
public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }
}
