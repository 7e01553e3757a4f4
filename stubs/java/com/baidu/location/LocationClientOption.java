/* Stand-in for the Baidu location SDK, which no registry serves: the options of LocationClient.
 * They only matter to a real device, so they are accepted and ignored. Reads no setting. */
package com.baidu.location;

/**
 * Options of a location request; ignored by the stand-in.
 */
public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setIsNeedLocationDescribe(boolean needDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
