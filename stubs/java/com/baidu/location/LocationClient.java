/*
 * Stand-in for the Baidu location SDK's client: hands on to Android's LocationManager. start()
 * reports the last known fix at once and then each new one (every scanSpan ms at most) to the
 * registered listeners on the main thread; with addrType "all" it fills the city, district and
 * province from Android's Geocoder. Without the location permission no fix is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
                // The interval goes to Android as the least time between updates, so a span of 0,
                // or a negative one (clamped to 0), gets every update each provider sends. In the
                // Baidu SDK, a span below 1000 ms asks for a single fix.
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, androidListener, Looper.getMainLooper());
            }
            if (last != null) {
                final Location fix = last;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(fix);
                    }
                });
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(androidListener);
    }

    private void deliver(Location fix) {
        if (!started) {
            return;
        }
        BDLocation location = new BDLocation();
        // These are Android's WGS84 values as they come. The Baidu SDK reports its fixes in the
        // coordinate system chosen by coorType, such as bd09ll, which is offset from WGS84.
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.altitude = fix.getAltitude();
        location.radius = fix.getAccuracy();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        if ("all".equals(option.addrType) && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.city = found.get(0).getLocality();
                    location.district = found.get(0).getSubLocality();
                    location.province = found.get(0).getAdminArea();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
