/* Stand-in for the Baidu location SDK, which no registry serves: the callback of LocationClient
 * (see LocationClient for the setting it reads). */
package com.baidu.location;

/**
 * Receives the locations a LocationClient reports.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
