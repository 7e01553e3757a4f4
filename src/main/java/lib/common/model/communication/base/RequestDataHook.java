package lib.common.model.communication.base;

/**
 * Receives the result of one request, on the thread that received it.
 */
public interface RequestDataHook {

    void onResponse(Object result);
}
