/*
 * Holds application-wide services: an info handler, an optional SQLite cache, a disk cache root
 * and one AppEnvironment. The environment is created lazily by getEnvironment, again by init when
 * a session starts, and again on every logout. Each time, the old environment is stopped before
 * the new one starts. The constructor registers LoginSubscriber on the EventBus, and
 * logoutWithEvent posts a LoginEvent before logging out. Subclasses supply the environment through
 * createEnvironment.
 */
package com.galleno.lib.core;

import android.app.Application;

import java.io.File;

import lib.android.model.AndroidInfoHandler;
import lib.android.model.AndroidSuite;
import lib.android.model.cache.SqliteCacheDataManager;
import lib.android.util.CommonUtils;
import lib.common.entity.InfoHandler;
import lib.common.model.EventBus;
import lib.common.model.Singletons;

import com.galleno.lib.event.LoginSubscriber;

public abstract class BaseAppSuite extends AndroidSuite
{
    /**
     * 5 * 1000 = 5000 ms, handed to the AndroidInfoHandler.
     */
    private static final long timeoutMillis = 5 * 1000L;//超时时间
    private InfoHandler infoHandler;//log处理
    private SqliteCacheDataManager cacheManager;//sql缓存管理
    /**
     * Volatile so that getEnvironment's unlocked first check sees a fully started environment once
     * initEnvironment publishes it.
     */
    private volatile AppEnvironment environment;
    private File cacheRoot;

    public BaseAppSuite(Application context, int version)
    {
        super(context);
        infoHandler = new AndroidInfoHandler(context, timeoutMillis);
        Singletons.get(EventBus.class).addSubscriberInterface(LoginSubscriber.class);
        // A version of 0 or less means no cache database; getCacheManager then returns null.
        if (version > 0)
            cacheManager = new SqliteCacheDataManager(context, BaseAppSuite.class.getSimpleName() + ".cache.data.db", version);
        cacheRoot = CommonUtils.getDiskCacheDir(context);
    }

    public InfoHandler getInfoHandler()
    {
        return infoHandler;
    }

    @Deprecated
    public EventBus getEventBus()
    {
        return Singletons.get(EventBus.class);
    }

    public SqliteCacheDataManager getCacheManager()
    {
        return cacheManager;
    }

    @Override
    public File getCacheRoot()
    {
        return cacheRoot;
    }

    /**
     * Double-checked locking: after the first call the lock is skipped; inside the lock the null
     * check runs again so only one thread creates the environment.
     */
    public AppEnvironment getEnvironment()
    {
        if (environment == null)
        {
            synchronized (this)
            {
                if (environment == null)
                    initEnvironment();
            }
        }
        return environment;
    }

    /**
     * Stops the current environment, if there is one, then creates and starts the new one; under
     * the lock, so that two never run at once.
     */
    private synchronized void initEnvironment()
    {
        if (environment != null)
            environment.stop();
        AppEnvironment env = createEnvironment();
        env.start();
        environment = env;
    }

    protected abstract AppEnvironment createEnvironment();

    /**
     * 注销时通知
     */
    public void logoutWithEvent(boolean silent)
    {
        try
        {
            // If posting fails, the error is logged and logout still runs.
            Singletons.get(EventBus.class).post(new LoginSubscriber.LoginEvent(silent));
        } catch (Exception e)
        {
            infoHandler.handleException(e);
        }
        logout();
    }

    @Override
    public void logout()
    {
        super.logout();
        // the cache manager only exists when a positive database version was given
        if (cacheManager != null)
            cacheManager.cleanUserCache();
        // The old environment is stopped before a new one is created and started.
        initEnvironment();
    }

    /**
     * The session id is not used; starting a session just replaces the environment.
     */
    @Override
    protected void init(String sessionId)
    {
        initEnvironment();
    }
}
