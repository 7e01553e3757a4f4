package lib.android.model.request;

import lib.android.entity.enums.RequestState;
import lib.android.util.CommonUtils;
import lib.common.model.communication.base.RequestLiveListener;

/**
 * Turns the callbacks of a request, which may arrive on any thread, into state changes that reach
 * onStateChange on the main thread: at once when called there, otherwise posted to it.
 */
public abstract class AndroidRequestLiveListener implements RequestLiveListener {

    @Override
    public void onNoConnection() {
        changeState(RequestState.NoConnection, null);
    }

    @Override
    public void onStartRequest() {
        changeState(RequestState.Start, null);
    }

    @Override
    public void onConnectionError(Object errorValue) {
        changeState(RequestState.Error, errorValue);
    }

    @Override
    public void onFinish(Object successValue) {
        changeState(RequestState.Finish, successValue);
    }

    @Override
    public void onCancel() {
        changeState(RequestState.Cancel, null);
    }

    /**
     * Called on the main thread. value is the error for Error, the value passed to onFinish for
     * Finish, and null otherwise.
     */
    protected abstract void onStateChange(RequestState state, Object value);

    private void changeState(final RequestState state, final Object value) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStateChange(state, value);
            }
        });
    }
}
