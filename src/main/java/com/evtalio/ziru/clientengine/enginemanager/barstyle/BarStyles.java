/*
 * Keeps static, app-wide status bar styles keyed by form URL and applies them to forms. loadStyles
 * fills the map from JSON. applyStatusBar sets dark or light mode for a form, and addBarView adds
 * a colored full-width view into the form's status bar container. Both do nothing while enabled is
 * false. A form with no style falls back to defaultDark and defaultBarColor, so every form gets a
 * bar unless its own style detaches it.
 */
package com.evtalio.ziru.clientengine.enginemanager.barstyle;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalio.ziru.R;
import com.evtalio.ziru.clientengine.enginemanager.FormUrlsManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarStyles {

    /**
     * Height in pixels of each added bar view. At its initial 0 the added view takes no height.
     */
    public static int barHeight = 0;

    /**
     * Any nonzero value turns dark mode on for forms that have no style of their own.
     */
    public static int defaultDark = 0;

    /**
     * Resource id used as the background when a form has no style or its color string cannot be
     * parsed.
     */
    public static int defaultBarColor = R.color.ZRPrimaryDark;

    private static HashMap<String, BarStyle> styles = new HashMap<>();

    /**
     * Gate for applyStatusBar and addBarView. While false, both return at once and nothing is
     * changed.
     */
    public static boolean enabled = false;

    public static BarStyle getStyle(String formUrl) {
        if (styles.containsKey(formUrl)) {
            return styles.get(formUrl);
        } else
            return null;
    }

    public static void applyStatusBar(String formUrl, Activity activity) {
        if (!enabled)
            return;
        BarStyle style = getStyle(formUrl);
        if (style != null) {
            // Only isdark 1 means dark for a styled form, while any nonzero defaultDark does;
            // isdark 2 is light, but defaultDark 2 is dark.
            StatusBarUtils.setStatusBarDarkMode(style.getDarkMode() == 1, activity);
        } else {
            StatusBarUtils.setStatusBarDarkMode(defaultDark != 0, activity);
        }
    }

    public static void addBarView(String formUrl, LinearLayout statusBarView, Activity activity) {
        if (!enabled)
            return;
        BarStyle style = getStyle(formUrl);
        if (style != null) {
            // Only barattached 0 skips the view; any other value adds one.
            if (style.getBarAttached() == 0)
                return;

            TextView textView = new TextView(activity);

            try {
                // A string Color.parseColor rejects, such as "red-ish" or "#12", lands in the
                // catch and gets defaultBarColor instead.
                textView.setBackgroundColor(Color.parseColor(style.getBarColor()));
            } catch (Exception e) {
                e.printStackTrace();
                textView.setBackgroundResource(defaultBarColor);
            }
            statusBarView.addView(textView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        } else {
            TextView textView = new TextView(activity);
            textView.setBackgroundResource(defaultBarColor);
            statusBarView.addView(textView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        }
    }

    /**
     * Replaces all styles, and a null or empty array leaves none. An entry missing any key is
     * skipped, and a later entry with the same url overwrites an earlier one. Each url is keyed as
     * it is mapped for opening, the URL that forms carry.
     */
    public static void loadStyles(JSONArray array, FormUrlsManager urlsManager) {
        styles.clear();
        if (array == null || array.length() <= 0)
            return;
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                BarStyle style = new BarStyle();
                style.setBarColor(object.getString("barcolor"));
                style.setBarAttached(object.getInt("barattached"));
                style.setDarkMode(object.getInt("isdark"));
                styles.put(urlsManager.getFormUrl(object.getString("url")), style);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
