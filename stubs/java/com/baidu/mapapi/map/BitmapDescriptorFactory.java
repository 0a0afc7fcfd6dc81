/* Stand-in for the Baidu map SDK: marker pictures from the app's drawables. */
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

public class BitmapDescriptorFactory {

    /** Decodes the drawable when the picture is first shown, from the resources of the map's view. */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
