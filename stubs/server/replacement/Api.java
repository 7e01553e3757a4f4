package replacement;

/**
 * One API path: answers a call with the request's data (a Map, a List, or null for an empty object).
 */
public interface Api {

    Object call(Call call) throws ApiError;
}
