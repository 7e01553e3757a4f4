/*
 * Gives the image preview screen the app logo as its default image, a message through the app's
 * info handler when loading fails, and the shared ImageLoader.
 */
package cn.galleno.football.model;

import cn.galleno.football.R;

import lib.android.model.bitmap.BitmapLoader;
import lib.android.view.image.preview.ImagePreviewHandler;
import lib.common.model.Singletons;

/**
 * Image preview helper
 *
 */
public class FbImagePreviewHandler extends ImagePreviewHandler {

    @Override
    protected int getDefaultImageResId() {
        return R.drawable.fb_logo;
    }

    @Override
    protected void onLoadImageError() {
        AppSession.getInstance().getInfoHandler().showMessage("图片加载错误");
    }

    @Override
    protected BitmapLoader getBitmapLoader() {
        return Singletons.get(ImageLoader.class);
    }
}
