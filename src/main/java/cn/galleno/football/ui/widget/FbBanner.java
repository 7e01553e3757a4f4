package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.galleno.football.R;
import cn.galleno.football.model.ImageLoader;

import com.galleno.lib.banner.BannerView;

import lib.android.model.bitmap.BitmapLoader;
import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

/**
 * The app's ad banner: the common/ads items' pictures ("pic"), loaded by the app's image loader,
 * turning every five seconds.
 */
public class FbBanner extends BannerView {

    public FbBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getImageUrl(Object item) {
        return ((JSONObject) item).optString("pic");
    }

    @Override
    protected BitmapLoader getBitmapLoader() {
        return Singletons.get(ImageLoader.class);
    }

    @Override
    protected int getDefaultResId() {
        return R.drawable.ad_default;
    }

    @Override
    protected int getFlipIntervalMillis() {
        return 5000;
    }
}
