/*
 * Shows custom-styled toasts, opens the dialer and reports device and version details, all through
 * the Context given at construction. showToast and cancelToast share the toast field, so this
 * helper keeps at most one toast and each new toast cancels the last.
 */
package com.evtalio.ziru.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtalio.ziru.R;
import com.evtalio.ziru.utils.SystemUtils;

import org.json.JSONArray;

public class ToastHelper {

    private Context context;
    Toast toast;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public synchronized void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void dial(String tel) {
        // ACTION_DIAL only fills the dialer with the number; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // Starting an activity from a Context that is not an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public synchronized void showToast(String text) {
        // Cancelling first stops toasts from queuing up behind each other.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        LinearLayout linearLayout = new LinearLayout(context);
        // The container is fully transparent, so only the TextView's drawable background shows.
        linearLayout.setBackgroundColor(Color.parseColor("#00000000"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(context);
        int dp25 = SystemUtils.dip2px(context, 25);
        int dp10 = SystemUtils.dip2px(context, 10);
        tv.setPadding(dp25, dp10, dp25, dp10);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setBackgroundResource(R.drawable.toast_background);
        linearLayout.addView(tv);

        tv.setText(text);

        // setView shows the custom layout in place of the toast's own view; the text passed to
        // makeText stays the toast's text.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(linearLayout);
        toast.show();
        this.toast = toast;
    }

    public String getDeviceId() {
        return SystemUtils.getDeviceId(context);
    }

    public String getVersionInfo() {
        // Yields a three-element JSON array: the constant 1, the version code, then the version
        // name.
        JSONArray result = new JSONArray();
        result.put(1);
        result.put(SystemUtils.getVersionCode(context));
        result.put(SystemUtils.getVersionName(context));
        return result.toString();
    }


}
