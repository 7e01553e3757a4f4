/*
 * Shows a loading image in place of a button while a request runs, then swaps the button back.
 * Each RequestLiveListener callback is forwarded to an inner AndroidRequestLiveListener, which
 * reports a RequestState to onStateChange, and onStateChange picks showLoading, an error message,
 * or showContent. Subclasses supply the InfoHandler that displays error text. Both view swaps are
 * queued with View.post, so they run on the UI thread whichever thread delivers the callback.
 */
package cn.galleno.lib.ui.loading;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galleno.lib.util.NetworkErrorMessages;

import lib.android.entity.enums.RequestState;
import lib.android.model.request.AndroidRequestLiveListener;
import lib.common.entity.InfoHandler;
import lib.common.model.communication.base.RequestLiveListener;

public abstract class LoadingViewSwitcher implements RequestLiveListener {
    private Button button;
    private ImageView imageView;
    private AnimationDrawable animation;

    private AndroidRequestLiveListener listener;

    public LoadingViewSwitcher(Button loadingText, ImageView loadingImage) {
        button = loadingText;
        imageView = loadingImage;
        // The image view's drawable must be an AnimationDrawable or this cast throws
        // ClassCastException during construction; a null drawable leaves animation null, which
        // both show methods check before use.
        this.animation = (AnimationDrawable) imageView.getDrawable();

        listener = new AndroidRequestLiveListener() {
            @Override
            protected void onStateChange(RequestState state, Object tag) {
                //请求状态改变
                switch (state) {
                    case Start:
                        showLoading();
                        break;
                    case NoConnection:
                        getInfoHandler().showError(NetworkErrorMessages.getNetworkErrorMessage(null));
                        break;
                    // There is no break here, so an Error first shows the message and then falls
                    // into default and restores the button. NoConnection does break, so it shows
                    // its message and leaves the views as they were.
                    case Error:
                        getInfoHandler().showError(NetworkErrorMessages.getNetworkErrorMessage(tag));
                    default:
                        showContent();
                        break;
                }
            }
        };
    }

    /**
     * Fetched on every error state, not cached, so a subclass may return a different handler over
     * time.
     */
    protected abstract InfoHandler getInfoHandler();

    /**
     * Each callback only delegates; the state that reaches onStateChange is decided by the inner
     * listener.
     */
    @Override
    public void onNoConnection() {
        listener.onNoConnection();
    }

    @Override
    public void onStartRequest() {
        listener.onStartRequest();
    }

    @Override
    public void onConnectionError(Object error) {
        listener.onConnectionError(error);
    }

    @Override
    public void onFinish(Object data) {
        listener.onFinish(data);
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

    /**
     * INVISIBLE keeps the button's layout space, so the row does not shift while loading. The
     * isRunning check means repeated Start states do not restart the animation.
     */
    private void showLoading() {
        button.post(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                if (animation != null && !animation.isRunning()) {
                    animation.start();
                }
            }
        });
    }

    /**
     * The reverse of showLoading: stop the animation only if it runs, hide the image, show the
     * button.
     */
    private void showContent() {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (animation != null && animation.isRunning()) {
                    animation.stop();
                }
                imageView.setVisibility(View.INVISIBLE);
                button.setVisibility(View.VISIBLE);
            }
        });
    }


}
