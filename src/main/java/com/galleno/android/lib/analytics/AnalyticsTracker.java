/*
 * Reports activity resume and pause events to Umeng's MobclickAgent. Both methods are static and
 * pass the given Context straight through, so callers need no instance.
 */
package com.galleno.android.lib.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsTracker {

    private static AnalyticsTracker instance = null;

    /**
     * 单例，不允许外部实例化
     */
    private AnalyticsTracker() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static synchronized AnalyticsTracker getInstance() {

        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }

        return instance;
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }
    
    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

}
