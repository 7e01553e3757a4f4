package cn.galleno.football;

import android.app.Activity;
import android.app.Application;

import cn.galleno.football.model.ImageLoader;

import com.galleno.android.lib.baidusdk.BaiduLocator;
import com.galleno.android.lib.sharesdk.ShareManager;

import java.util.ArrayList;
import java.util.List;

import lib.common.model.Singletons;
import lib.common.model.resourceaccess.FileHashMapper;

/**
 * The application: the process-wide instance, the live activities and the set-up of the outside
 * SDKs that nothing else starts.
 */
public class App extends Application {

    /**
     * The live activities, oldest first; BaseActivity adds each in onCreate and removes it as it
     * finishes. Used on the main thread only.
     */
    public static final List<Activity> activities = new ArrayList<Activity>();

    private static App instance;

    /**
     * The running application; set before anything else in onCreate.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * The disk cache of downloaded images (ImageLoader's level 2).
     */
    public static FileHashMapper getImageCache() {
        return Singletons.get(ImageLoader.class).getLevel2FileAccess().getMapper();
    }

    /**
     * Sets the instance first: AppSession reads it, and a push receiver may be what starts the
     * process. Then initialises sharing and location, whose calls need it first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ShareManager.getInstance().init(this);
        BaiduLocator.getInstance().init(this);
    }
}
