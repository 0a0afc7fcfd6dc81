/*
 * Parses an analytics call from a page URL and passes it on to MobclickAgent. getInstance creates
 * one shared instance on first use. execute must be given the whole URL, prefix included, and it
 * quietly returns for any other URL.
 */
package com.evtalio.umenanalytics;

import android.app.Activity;
import android.content.Context;

import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the analytics calls pages send as "umeng:{functionName, arguments}" URLs: onEvent,
 * onPageStart and onPageEnd go to the analytics SDK; anything else is ignored.
 */
public class UMHybrid {

    private static UMHybrid instance;
    private final Context context;

    private UMHybrid(Context context) {
        // Keeps the application context rather than the activity, so the shared instance does not
        // hold on to any activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized UMHybrid getInstance(Activity activity) {
        if (instance == null) {
            instance = new UMHybrid(activity);
        }
        return instance;
    }

    public void execute(String url, ZiRuForm form) throws Exception {
        if (!url.startsWith("umeng:")) {
            return;
        }
        // The text after the prefix must be a JSON object. Malformed JSON, or a missing
        // functionName, throws a JSONException out of execute.
        JSONObject call = new JSONObject(url.substring("umeng:".length()));
        JSONArray args = call.optJSONArray("arguments");
        // Only the first argument is used. With no arguments array, or an empty one, an empty
        // string is passed, so {"functionName":"onPageEnd"} calls onPageEnd("").
        String first = args != null && args.length() > 0 ? args.getString(0) : "";
        switch (call.getString("functionName")) {
            case "onEvent":
                MobclickAgent.onEvent(context, first);
                break;
            case "onPageStart":
                MobclickAgent.onPageStart(first);
                break;
            case "onPageEnd":
                MobclickAgent.onPageEnd(first);
                break;
            default:
                break;
        }
    }
}
