/*
 * Gets a location fix from Baidu's LocationClient and hands the coordinates to one registered
 * callback. init must run before start, because start calls the client unconditionally. Each
 * result marked as GPS, network, offline or cached updates the stored latitude and longitude. When
 * those pass isValidLocation, the result is kept as lastLocation, the listener is told and the
 * client stops, so a new fix needs another start.
 */
package com.galleno.android.lib.baidusdk;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocator implements BDLocationListener {

    private static BaiduLocator instance = null;
    
    private LocationClient locationClient = null;
    private LocationCallback listener;
    
    /**
     * Zero means no fix yet, and isValidLocation rejects zero on either axis.
     */
    private double latitude = 0d;
    private double longitude = 0d;

    private BDLocation lastLocation = null;
    
    private BaiduLocator() {
    }

    public static synchronized BaiduLocator getInstance() {
        if (instance == null) {
            instance = new BaiduLocator();
        }
        
        return instance;
    }
    
    /*****
     * 
     * 初始化定位SDK，注意这里最好用getApplicationContext()来传递，以避免产生内存泄露。
     * 
     ****/
    public void init(Context context) {
        locationClient = new LocationClient(context);
        
        LocationClientOption option = new LocationClientOption();
        
        option.setOpenGps(true); //设置使用gps
        
        // Requests repeat at this interval until onReceiveLocation stops the client after a valid
        // fix.
        option.setScanSpan(1100); //设置发起定位请求的间隔，单位ms
        
        option.setIsNeedAddress(true); //定位结果包含地址信息
        
        option.setIsNeedLocationDescribe(true); //定位结果包含位置语义化描述
        
        option.setIsNeedLocationPoiList(true); //需要周边poi信息
        
        option.SetIgnoreCacheException(false);
        
        option.setEnableSimulateGps(false); //设置是否需要过滤gps仿真结果
        
        locationClient.setLocOption(option);
        
        locationClient.registerLocationListener(this); //注册监听函数
    }
    
    
    
    /*****
     * 
     * 定位结果回调，得到有效坐标后通知监听者并停止定位
     * 
     ****/
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location.getLocType() == BDLocation.TypeGpsLocation || 
            location.getLocType() == BDLocation.TypeNetWorkLocation ||
            location.getLocType() == BDLocation.TypeOffLineLocation || 
            location.getLocType() == BDLocation.TypeCacheLocation) {
            
            // Stored before validation, so the getters can report a rejected pair such as (0, 0)
            // while lastLocation still holds the previous valid fix.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            
            if (isValidLocation()) {
                lastLocation = location;
                
                if (listener != null) {
                    listener.onLocation(latitude, longitude);
                }
                
                locationClient.stop();
            }
        }
    }
    
    /*****
     * 
     * 开始定位
     * 
     ****/
    public void start() {
        // Stopping a running client first makes start begin a fresh request cycle. The null check
        // covers only isStarted, and the start call below still needs init.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        
        locationClient.start();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
    
    public boolean isValidLocation() {
        // For example, (39.9, 116.4) passes; exactly 0 on either axis, or a latitude of 90 or a
        // longitude of 180, fails. Negative values pass because absolute values are compared.
        return (Math.abs(latitude) > 0 && Math.abs(latitude) < 90) && (Math.abs(longitude) > 0 && Math.abs(longitude) < 180);  
    }

    public BDLocation getLastLocation() {
        return lastLocation;
    }
    
    /**
     * Only one listener is held, and setting a new one replaces the old.
     */
    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    /**
     * Lets go of the listener if it is still the given one, so a closed screen is neither kept
     * nor called.
     */
    public void removeListener(LocationCallback listener) {
        // Compares references, so a different callback set later stays in place.
        if (this.listener == listener) {
            this.listener = null;
        }
    }
    
    public interface LocationCallback {
        public void onLocation(double latitude, double longitude);
    }
    
}
