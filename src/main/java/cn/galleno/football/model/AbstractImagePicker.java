package cn.galleno.football.model;

import android.app.Activity;

import java.io.IOException;

import cn.galleno.lib.ui.image.select.ImageSelectPresenter;
import lib.common.model.Singletons;

/**
 * The app's image picker: the images go to the hook set on BackgroundImageSelectHandler, and
 * failures to the app's info handler.
 */
public abstract class AbstractImagePicker extends ImageSelectPresenter {

    public AbstractImagePicker(Activity activity) {
        super(activity, Singletons.get(BackgroundImageSelectHandler.class));
    }

    @Override
    protected void onError(IOException e) {
        AppSession.getInstance().getInfoHandler().handleException(e);
    }
}
