/*
 * Reads the platform's status bar height and sets or clears the light-status-bar flag on the
 * window's decor view.
 */
package com.evtalio.ziru.clientengine.enginemanager.barstyle;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status-bar height and icon colour for the forms' bar views.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the framework dimen by name. When it is absent the id is 0, and 0 is returned
        // as the height.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** dark: dark icons on a light bar. */
    public static void setStatusBarDarkMode(boolean dark, Activity activity) {
        // The flag exists only from API 23, so on older versions nothing happens. Only that one
        // bit changes; the other visibility flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
