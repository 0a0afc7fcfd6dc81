/*
 * Reports the device's last known position as a "latitude-longitude" string, or "0-0" when none is
 * available. A single shared instance is bound to the most recent Activity passed to getInstance.
 * getLocation uses that Activity to fetch the LocationManager, asks getBestProvider for a provider
 * and formats that provider's last known fix. getInstance must have been called before
 * getLocation, since the Activity is set only there.
 */
package com.evtalio.ziru.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.utils.Logger;

import java.util.List;

public class LocationHelper implements MyOnRequestPermissionsResult {


    private static LocationHelper instance = null;
    /**
     * Static, so every caller of getInstance shares and replaces the same Activity reference.
     */
    private static Activity activity;
    LocationManager locationManager;

    private LocationHelper() {
    }

    public synchronized static LocationHelper getInstance(Activity activity) {
        // The Activity is rebound whenever a different one is passed, while the instance itself is
        // created once.
        if (instance == null || LocationHelper.activity != activity) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
                LocationHelper.activity = activity;
            }
        }
        return instance;
    }

    // 获取最佳定位方式：优先网络定位，其次GPS
    private String getBestProvider(LocationManager lm) {
        String result = null;
        // Passing false lists all providers, enabled or not, so a disabled network provider is
        // still chosen over GPS; null comes back when neither exists.
        List<String> list = lm.getProviders(false);
        if (list.contains(LocationManager.NETWORK_PROVIDER)) {
            result = LocationManager.NETWORK_PROVIDER;
        } else if (list.contains(LocationManager.GPS_PROVIDER)) {
            result = LocationManager.GPS_PROVIDER;
        }
        return result;
    }

    private String resolveLocation(final String permission) {
        return buildLocationString();
    }

    // 格式：纬度-经度，无定位时为 "0-0"
    @NonNull
    private String buildLocationString() {
        // locationManager is set by getLocation, which must run first.
        String provider = getBestProvider(locationManager);
        Location lastLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);
        double lat, lon;
        StringBuffer location = new StringBuffer();
        if (lastLocation != null) {
            lat = lastLocation.getLatitude();
            lon = lastLocation.getLongitude();
            // Appending "0" to each double's text adds a trailing digit, e.g. 31.23 and 121.47
            // give "31.230-121.470"; a negative longitude yields a double dash, such as
            // "31.230--0.120".
            location.append(lat+"0").append("-").append(lon+"0");
        } else {
            location.append("0-0");
        }
        return location.toString();
    }

    public String getLocation() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        String location = resolveLocation(Manifest.permission.ACCESS_COARSE_LOCATION);
        // buildLocationString never returns empty, so this fallback only guards what
        // resolveLocation returns.
        location = TextUtils.isEmpty(location) ? "0-0" : location;
        Logger.d("location======" + location);
        return location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
