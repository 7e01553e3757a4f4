/*
 * Adapts the app suite to the file publish client it extends. The client version, OS SDK level and
 * brand code are read once in the constructor and then returned by the getters. Login state,
 * session id, connectivity, logging and key/value storage are all forwarded to the suite. Publish
 * results and upload errors are posted as SessionSubscriber events on the shared EventBus.
 * SessionSubscriber is registered with the bus in the constructor, before this object can post
 * anything, and a failure while posting goes to the suite's info handler instead of reaching the
 * caller.
 */
package com.galleno.lib.core;

import android.content.pm.PackageManager;
import android.os.Build;

import lib.common.entity.InfoHandler;
import lib.common.model.EventBus;
import lib.common.model.Singletons;

import cn.talrolor.net.publish.client.FilePublishClient;

import com.galleno.lib.util.DeviceBrandCode;
import com.galleno.lib.event.SessionSubscriber;

public abstract class AppEnvironment extends FilePublishClient
{
    private String appVersion;
    private String sdkVersion;
    private String brandCode;
    protected BaseAppSuite suite;

    public AppEnvironment(BaseAppSuite suite)
    {
        this.suite = suite;
        try
        {   //getContext() : BaseAppSuite.getContext();
            // The versionCode is turned into a decimal string; if the package lookup fails,
            // appVersion stays null and getClientVersion returns null.
            appVersion = String.valueOf(suite.getContext().getPackageManager().getPackageInfo(suite.getContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e)
        {
            //getInfoHandler()  BaseAppSuite.getInfoHandler()
            suite.getInfoHandler().handleException(e);
        }
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        brandCode = DeviceBrandCode.brandCode();
        //将session和接口加入事件订阅
        Singletons.get(EventBus.class).addSubscriberInterface(SessionSubscriber.class);
    }

    @Override
    protected String getClientVersion()
    {
        return appVersion;
    }

    @Override
    protected String getClientOsVersion()
    {
        return sdkVersion;
    }

    @Override
    protected String getClientBrand()
    {
        return brandCode;
    }

    /**
     * Synchronized, so concurrent expiry callbacks cannot both log out; the isLogined check makes
     * a second expiry a no-op. logoutWithEvent(true) posts a silent LoginEvent, and the suite's
     * logout then stops this environment and starts a new one.
     */
    @Override
    protected synchronized void onSessionExpired()
    {
        if (suite.isLogined())
            suite.logoutWithEvent(true);
    }

    @Override
    public InfoHandler getLogger()
    {
        return suite.getInfoHandler();
    }

    @Override
    protected void onFilePublished(int id, int seqId)
    {
        try
        {
            Singletons.get(EventBus.class).post(new SessionSubscriber.StatusEvent(id, seqId));
        } catch (Exception e)
        {
            suite.getInfoHandler().handleException(e);
        }
    }

    @Override
    protected void onUploadError(int id, int seqId, String errorFilePath, int errorType, String errorMessage)
    {
        try
        {
            Singletons.get(EventBus.class).post(new SessionSubscriber.RequestErrorEvent(id, seqId, errorFilePath, errorType, errorMessage));
        } catch (Exception e)
        {
            suite.getInfoHandler().handleException(e);
        }
    }

    @Override
    protected boolean isLoggedIn()
    {
        return suite.isLogined();
    }

    @Override
    public String getSessionId()
    {
        String sessionId = suite.getSessionId();
        // A missing session becomes an empty string, so the client never receives null here.
        return sessionId == null ? "" : sessionId;
    }

    @Override
    protected boolean isConnectionAvailable()
    {
        return suite.getNetworkConnectionManager().isConnected();
    }

    @Override
    protected void saveString(boolean user, String key, String value)
    {
        // commit() writes synchronously, so the value is on disk before the client continues; user
        // values go to the per-user preferences, everything else to the shared ones.
        if (user)
            suite.getUserPreferences().edit().putString(key, value).commit();
        else
            suite.getSharedPreferences().edit().putString(key, value).commit();
    }

    @Override
    protected String loadString(boolean user, String key)
    {
        String value = null;
        // User-scoped values are only read while logged in; otherwise the result is null, the same
        // as for a missing key.
        if (user)
        {
            if (suite.isLogined())
                value = suite.getUserPreferences().getString(key, null);
        } else
            value = suite.getSharedPreferences().getString(key, null);
        return value;
    }
}
