/*
 * Stand-in for the Baidu location SDK, which no registry serves. There is no location device,
 * so each start() reports one GPS fix at the place of the setting stubs.location ("<lat>,<lng>",
 * default "22.5431,113.9509") to the registered listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports locations to its listeners while started.
 */
public class LocationClient {
    private static final String LOCATION_SETTING = "stubs.location";
    private static final String DEFAULT_LOCATION = "22.5431,113.9509";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            String[] latLng = System.getProperty(LOCATION_SETTING, DEFAULT_LOCATION).split(",");
            BDLocation location = new BDLocation(BDLocation.TypeGpsLocation,
                    Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Posts one location report; a stop() before it runs drops it. */
    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }
}
