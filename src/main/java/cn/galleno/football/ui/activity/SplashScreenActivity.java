/*
 * Shows a launch image for one second and then opens the next screen. A cached request for the
 * launch configuration reads a "url" field from the result. If the image file for that URL is
 * already stored locally, it is loaded into the image view. If the result came from the server and
 * no local file exists, the image is downloaded in the background, with this activity as the
 * access hook, so it can be shown on a later launch. After the delay, logged-in users go to the
 * main screen unless the login navigator sends them elsewhere. Other users go to the guide on
 * their first start, and to the entry screen after that.
 */
package cn.galleno.football.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import cn.galleno.football.App;
import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoginNavigator;
import cn.jpush.android.api.JPushInterface;

import com.galleno.lib.cache.AbstractCacheRequest;
import com.galleno.lib.core.BaseAppSuite;

import java.io.File;

import lib.android.entity.DefaultExecutor;
import lib.android.entity.MainHandler;
import lib.android.entity.enums.DataSource;
import lib.common.model.Singletons;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;
import lib.common.model.resourceaccess.AccessHook;

public class SplashScreenActivity extends BaseActivity implements AccessHook {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The session is started before the request is built, because the request takes its
        // client, component and cache manager from the session.
        AppSession.getInstance().startUp();

        final ImageView imageView = (ImageView) findViewById(R.id.iv_launch);
        new AbstractCacheRequest() {

            @Override
            protected String getApiTag() {
                return "common/launch";
            }

            @Override
            protected Object getRequestParam() {

                return buildLaunchParams();
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                // The launch configuration stays cached after logout, so logged-out users still
                // see the last launch image.
                return false;
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                // Returning null here and in getPageLoading means the splash shows no loading
                // indicators for this request.
                return null;
            }

            @Override
            protected RequestLiveListener getPageLoading() {
                return null;
            }

            @Override
            public void onError(int err, String msg) {

            }

            @Override
            public Object deserializeData(String response) {

                return new JSONObject();
            }

            @Override
            protected boolean onData(Object rt, DataSource source) {

                JSONObject jData = (JSONObject) rt;
                final String url = jData.optString("url");

                // optString can give an empty string, so only a non-empty URL is looked up in the
                // image cache.
                if (url != null && url.length() > 0) {
                    // This maps the URL to its local cache file, which may not exist yet.
                    File file = Singletons.get(ImageLoader.class).getLevel2FileAccess().getMapper().getFile(url);
                    if (file.isFile()) {
                        Singletons.get(ImageLoader.class).getRequest(url).into(imageView).fitSize(1.0f, 1.0f).commit();
                        return true;
                    } else if (source == DataSource.SERVER) {
                        Singletons.get(DefaultExecutor.class).execute(new Runnable() {
                            @Override
                            public void run() {
                                // This activity is passed as the AccessHook. onStartCache returns
                                // false and onStartGenerate returns true only when the mapped file
                                // is missing, so the image is fetched only when it is absent
                                // locally.
                                Singletons.get(ImageLoader.class).getLevel2FileAccess().get(url, null, SplashScreenActivity.this);
                            }
                        });
                    }
                }
                // Data that is not from the server falls back to the bundled image. For example, a
                // cached result with an undownloaded URL shows start_1242, while the same result
                // from the server starts a download and sets nothing here.
                if (source != DataSource.SERVER) {
                    imageView.setImageResource(R.drawable.start_1242);
                }
                return true;
            }

            @Override
            public void onNoData() {
                super.onNoData();
                // An empty result also shows the bundled launch image.
                imageView.setImageResource(R.drawable.start_1242);
            }

            @Override
            protected RequestPack createRequest() {
                return AppSession.getInstance().getClient().new TextRequest();
            }

            @Override
            protected BaseAppSuite getComponent() {
                return AppSession.getInstance();
            }

            @Override
            protected CacheDataManager getCacheDataManager() {
                return AppSession.getInstance().getCacheManager();
            }
        }.send();

        // The intent values are read now so the delayed runnable can forward them to MainActivity.
        final String action = this.getIntent().getAction();
        final int extraValue = this.getIntent().getIntExtra(IntentKeys.LAUNCH_TARGET, 0);
        final String url = this.getIntent().getStringExtra(IntentKeys.URL);
        // This waits one second (1000 ms) so the launch image stays visible before navigation.
        Singletons.get(MainHandler.class).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppSession.getInstance().isLogined()) {

                    // MainActivity is started only when enterIfLoggedIn did not navigate
                    // elsewhere.
                    if (!Singletons.get(LoginNavigator.class).enterIfLoggedIn(SplashScreenActivity.this, RegisterGuideActivity.class)) {
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        intent.setAction(action);
                        intent.putExtra(IntentKeys.URL, url);
                        // The launch target is forwarded only when it is positive; the default of
                        // 0 means it was absent.
                        if (extraValue > 0) {
                            intent.putExtra(IntentKeys.LAUNCH_TARGET, extraValue);
                        }
                        startActivity(intent);
                    }

                } else {

                    SharedPreferences preferences = App.getInstance().getSharedPreferences("Football", Context.MODE_PRIVATE);
                    // A missing key defaults to true, so a fresh install counts as the first
                    // start. commit() writes the flag synchronously before the guide opens, so the
                    // guide shows only once.
                    if (preferences.getBoolean("firstStart", true)) {
                        preferences.edit().putBoolean("firstStart", false).commit();
                        startActivity(new Intent(SplashScreenActivity.this, GuideActivity.class));
                    } else {
                        startActivity(new Intent(SplashScreenActivity.this, EntryActivity.class));
                    }
                }
                // The splash is finished in every branch, so Back never returns to it.
                SplashScreenActivity.this.finish();
            }
        }, 1000);
    }

    /**
     * Supplies the body for the launch request; here it is always null.
     */
    protected JSONObject buildLaunchParams() {

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume to JPush; it is paired with onPause below.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    public boolean isFileMissing(File mapped) {
        return !mapped.isFile();
    }

    public boolean shouldLoadCache(File mapped) {
        return false;
    }

    /**
     * The parameter is cast to File, so a parameter that is not a File throws ClassCastException.
     */
    @Override
    public boolean onStartCache(Object param) {
        return shouldLoadCache((File) param);
    }

    @Override
    public boolean onStartGenerate(Object param) {
        return isFileMissing((File) param);
    }

    @Override
    public void onGenerateException(Exception e) {
        // A null exception is ignored; any other is passed to the session's info handler.
        if (e != null) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }
    }
}
