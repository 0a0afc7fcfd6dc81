/*
 * Wraps a single static Baidu location client for a one-time fix with address data, and adds
 * helpers to check and open the system location settings. getLocationCity creates and starts the
 * client and forwards its first non-null fix. After that, removeLocationService stops the client
 * and clears the static fields, so the next call starts fresh.
 */
package com.evtalio.thirdlibrary.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位
 */
public class LocationManagerUtils {

    private static LocationClient mLocClient = null;
    private static BDLocationListener mBDLocationListener = null;

    /**
     * 手机GPS Or NETWORK 是否打开
     */
    public static String isLocationServiceOpened(Context context) {
        String is_open = "0"; // Indicates if GPS or network location is enabled.
        LocationManager locationManager = null;

        try {

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_is_open = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_is_open = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Either provider is enough: the result is "1" if GPS or network location is on,
            // otherwise "0", which is also returned when the lookup throws.
            if (gps_is_open || network_is_open) {
                is_open = "1";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return is_open;
    }

    /**
     * 打开定位
     **/
    public static void openLocatinService(Context context) {
        Intent gpsIntent = new Intent();
        // NEW_TASK lets a context that is not an activity start the settings screen.
        gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gpsIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        context.startActivity(gpsIntent);
    }

    public interface onMyLocationListener {
        void onReceiveLocation(BDLocation location);
    }

    public static void getLocationCity(final Context zrActivity, final onMyLocationListener listener) {
        // Only one client exists at a time, and a second call while it runs does nothing. A
        // stopped client is only restarted, so its results still go to the listener captured when
        // it was created.
        if (mLocClient == null) {
            mLocClient = new LocationClient(zrActivity);
            mBDLocationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        listener.onReceiveLocation(location);
                        removeLocationService();
                    }
                }
            };
            mLocClient.registerLocationListener(mBDLocationListener); // 注册监听函数
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll"); // 设置坐标类型
            // Updates every 2000 ms, but the listener stops the client after the first non-null
            // fix.
            option.setScanSpan(2000);
            option.setLocationNotify(false);
            option.setAddrType("all");
            option.setOpenGps(true);
            mLocClient.setLocOption(option);
            mLocClient.start();
        } else if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
    }


    /**
     * Synchronized and static, so the timer thread and the listener cannot both tear down the
     * client at once; it does nothing unless the client is started.
     */
    public synchronized static void removeLocationService() {
        if (mLocClient != null && mLocClient.isStarted()) { // 判断合法性
            mLocClient.stop();
            if (mBDLocationListener != null) { // 判断合法性
                mLocClient.unRegisterLocationListener(mBDLocationListener);
            }
            mLocClient = null;
            mBDLocationListener = null;
        }
    }


}
