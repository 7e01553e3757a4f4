package lib.common.model.task;

/**
 * Receives the result of work done in the background, usually on the thread that did it.
 */
public interface AsyncCallback<T> {

    void onResult(T result);
}
