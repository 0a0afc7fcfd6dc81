/*
 * Stand-in for the Baidu map SDK's map: keeps the markers, the info window, the centre, the zoom
 * and the device's position, and shows the marker pictures and the info window in its MapView.
 * It draws no map tiles.
 */
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView view;
    public final List<Marker> markers = new ArrayList<>();
    public InfoWindow infoWindow;
    public LatLng center;
    public float zoom;
    public MyLocationData myLocation;
    private boolean myLocationEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            myLocation = data;
        }
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom >= 0) {
            zoom = update.zoom;
        }
        if (update.center != null) {
            center = update.center;
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        MarkerOptions marker = (MarkerOptions) options;
        ImageView picture = new ImageView(view.getContext());
        if (marker.icon != null) {
            picture.setImageResource(marker.icon.resId);
        }
        view.addView(picture);
        Marker added = new Marker(marker.position, picture);
        markers.add(added);
        return added;
    }

    public void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) {
            view.removeView(infoWindow.view());
        }
        infoWindow = window;
        view.addView(window.view());
    }

    public void clear() {
        view.removeAllViews();
        markers.clear();
        infoWindow = null;
    }
}
