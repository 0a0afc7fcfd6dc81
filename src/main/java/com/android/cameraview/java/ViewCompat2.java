/*
 * Returns the display that a view is shown on. On API 17 and up it calls View.getDisplay. Below
 * that, it uses display 0 from DisplayManagerCompat, but only once the view is attached to a
 * window.
 */
package com.android.cameraview.java;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.hardware.display.DisplayManagerCompat;
import android.support.v4.view.ViewCompat;
import android.view.Display;
import android.view.View;

class ViewCompat2 {

    private ViewCompat2() {
        // vacant
    }

    @SuppressWarnings("deprecation")
    public static Display getDisplay(@NonNull View view) {
        if (Build.VERSION.SDK_INT >= 17) {
            return view.getDisplay();
        } else if (ViewCompat.isAttachedToWindow(view)) {
            return DisplayManagerCompat.getInstance(view.getContext()).getDisplay(0);
        }
        // Below API 17, a view not yet attached yields null, so callers must check the result.
        return null;
    }
}
