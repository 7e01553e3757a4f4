package cn.galleno.football.model;

import cn.galleno.football.App;

import java.io.File;

import lib.android.model.bitmap.BitmapLoader;

/**
 * The app's one image loader, reached through Singletons: downloaded images are kept in the
 * "images" folder of the session's cache root.
 */
public class ImageLoader extends BitmapLoader {

    public ImageLoader() {
        super(App.getInstance(), new File(AppSession.getInstance().getCacheRoot(), "images"));
    }
}
