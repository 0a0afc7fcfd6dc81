/* Stand-in for the Baidu map SDK: a marker on the map, shown as its picture. */
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    LatLng position;
    final ImageView view;

    Marker(LatLng position, ImageView view) {
        this.position = position;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
