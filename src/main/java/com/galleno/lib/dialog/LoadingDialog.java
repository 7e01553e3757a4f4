package com.galleno.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleno.lib.R;
import com.galleno.lib.util.NetworkErrorMessages;

import lib.android.entity.enums.RequestState;
import lib.android.model.request.AndroidRequestLiveListener;
import lib.common.model.communication.base.RequestLiveListener;

/**
 * Loading pop-up.
 */
public abstract class LoadingDialog extends Dialog implements RequestLiveListener {

    /** Loading message appears on the text view. */
    private TextView messageView;

    /**
     * Rotating animation view; the subclass decides how to animate it.
     */
    private ImageView loadingImage;

    /** Page loading status callback, when the status changes immediately update the pop-up status. */
    private AndroidRequestLiveListener liveListener;

    /** Constructor. */
    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.tv_loading_msg);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);

        // This listener turns the lifecycle callbacks forwarded below into states, so all dialog
        // reactions live in onStateChange.
        liveListener = new AndroidRequestLiveListener() {
            @Override
            protected void onStateChange(RequestState state, Object stateValue) {
                switch (state) {
                    case Start:
                        LoadingDialog.this.show();
                        // Start opens the dialog and then starts the animation.
                        LoadingDialog.this.showLoadingImage(LoadingDialog.this.loadingImage, true);
                        break;
                    case Error:
                        // On error the dialog closes first, so the message is not shown over the
                        // spinner.
                        LoadingDialog.this.dismiss();
                        LoadingDialog.this.showError(NetworkErrorMessages.getNetworkErrorMessage(stateValue));
                        break;
                    case NoConnection:
                        // Unlike Error, this does not close the dialog. Passing null asks for the
                        // message without an error value.
                        LoadingDialog.this.showError(NetworkErrorMessages.getNetworkErrorMessage(null));
                        break;
                    default:
                        // Every other state, such as finish or cancel, closes the dialog, which
                        // also stops the animation.
                        LoadingDialog.this.dismiss();
                }
            }
        };
    }

    /**
     * Change the loading message.
     */
    public LoadingDialog setMessage(CharSequence message) {
        // Returns this, so calls can be chained.
        messageView.setText(message);
        return this;
    }

    /**
     * Use the loadingImage as necessary controls the rotation animation of the picture.
     *
     * @param visible The animation starts when it is true, and stops when it is false.
     */
    protected abstract void showLoadingImage(ImageView loadingImage, boolean visible);

    /** Show error message. */
    protected abstract void showError(String message);

    /**
     * These callbacks only forward to liveListener; change the behaviour in onStateChange.
     */
    @Override
    public void onNoConnection() {
        this.liveListener.onNoConnection();
    }

    @Override
    public void onStartRequest() {
        this.liveListener.onStartRequest();
    }

    @Override
    public void onConnectionError(Object errorValue) {
        this.liveListener.onConnectionError(errorValue);
    }

    @Override
    public void onFinish(Object successValue) {
        this.liveListener.onFinish(successValue);
    }

    @Override
    public void onCancel() {
        this.liveListener.onCancel();
    }

    /**
     * Overridden so every way of closing stops the animation, whether from a state change or an
     * outside dismiss call.
     */
    @Override
    public void dismiss() {
        // Hide animation.
        showLoadingImage(loadingImage, false);
        // Close dialog.
        super.dismiss();
    }
}
