package lib.common.model.communication.base;

/**
 * Reads the business data out of the result of one request.
 */
public interface ResponseParser {

    /**
     * The data of a successful result, or null when the result reports an error.
     */
    Object getBusinessSuccessData(Object result);
}
