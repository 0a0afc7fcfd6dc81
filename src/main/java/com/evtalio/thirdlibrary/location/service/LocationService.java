package com.evtalio.thirdlibrary.location.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.evtalio.ziru.clientengine.ClientEngine2;

/**
 * The position the device already knows: the newest last-known fix of its location providers,
 * for when no new fix arrives in time. Null when there is none or the permission is missing.
 */
public class LocationService {

    public static BDLocation getServiceLocation(ClientEngine2 engine) {
        LocationManager manager = (LocationManager) engine.getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (newest == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(newest.getLatitude());
        location.setLongitude(newest.getLongitude());
        return location;
    }
}
