package lib.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

import lib.android.util.CommonUtils;
import lib.common.model.communication.base.RequestLiveListener;

/**
 * A page that follows a request. Its first child is the status view, with the loading, the error
 * with its retry view and the message that a subclass provides; the child after it is the content.
 * The page starts on the content. A request that starts shows the loading, one that fails the
 * error, one that ends or is cancelled the content again, unless a message was shown meanwhile.
 * The request may report on any thread: the page changes on the main thread.
 */
public abstract class RequestListenPage extends ViewAnimator implements RequestLiveListener {

    private enum Status {
        CONTENT, LOADING, ERROR, MESSAGE
    }

    private Status status = Status.CONTENT;

    public RequestListenPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener of the retry view, replacing any set before.
     */
    public void setOnClickRetryListener(View.OnClickListener listener) {
        getRetryView().setOnClickListener(listener);
    }

    /**
     * Shows the message, e.g. that nothing was found, instead of the content. Called on the main
     * thread.
     */
    public void showMessage(String message) {
        setMessageText(message);
        show(Status.MESSAGE, false);
    }

    /**
     * Shows the content. Unlike ViewAnimator's it does not go round: on the content it does
     * nothing. Called on the main thread.
     */
    @Override
    public void showNext() {
        show(Status.CONTENT, false);
    }

    @Override
    public void onNoConnection() {
        change(Status.ERROR, true);
    }

    @Override
    public void onStartRequest() {
        change(Status.LOADING, false);
    }

    @Override
    public void onConnectionError(Object errorValue) {
        change(Status.ERROR, false);
    }

    @Override
    public void onFinish(Object successValue) {
        change(Status.CONTENT, false);
    }

    @Override
    public void onCancel() {
        change(Status.CONTENT, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content children came after the status view was added and start hidden.
        setDisplayedChild(status == Status.CONTENT ? 1 : 0);
    }

    private void change(final Status next, final boolean noConnection) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The end of a request only ends its loading: an error or a message stays.
                if (next != Status.CONTENT || status == Status.LOADING) {
                    show(next, noConnection);
                }
            }
        });
    }

    private void show(Status next, boolean noConnection) {
        status = next;
        setLoadingViewVisibility(next == Status.LOADING);
        if (next == Status.LOADING) {
            startLoadingAnimation();
        } else {
            stopLoadingAnimation();
        }
        if (next == Status.ERROR) {
            setErrorText(noConnection);
        }
        setErrorViewVisibility(next == Status.ERROR);
        getRetryView().setVisibility(next == Status.ERROR ? View.VISIBLE : View.GONE);
        setMessageViewVisibility(next == Status.MESSAGE);
        setDisplayedChild(next == Status.CONTENT ? 1 : 0);
    }

    protected abstract void setErrorViewVisibility(boolean visibility);

    protected abstract void setLoadingViewVisibility(boolean visibility);

    protected abstract void setMessageViewVisibility(boolean visibility);

    /**
     * The view that calls the retry listener; shown with the error.
     */
    protected abstract View getRetryView();

    protected abstract void setMessageText(String message);

    /**
     * Sets the error text: that no connection is available, or that the request failed.
     */
    protected abstract void setErrorText(boolean noConnection);

    protected abstract void startLoadingAnimation();

    protected abstract void stopLoadingAnimation();
}
