package com.bradenia.dafy.c2c.thirdmanager.mytoast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A toast with a custom view and a duration in milliseconds (2000 or less shows short, more
 * shows long), which can be hidden before it ends.
 */
public class CToast {

    private final Toast toast;

    public CToast(Context context) {
        toast = new Toast(context);
    }

    public static CToast makeText(Context context, CharSequence text, int durationMillis) {
        CToast cToast = new CToast(context);
        cToast.setDuration(durationMillis);
        return cToast;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void setView(View view) {
        toast.setView(view);
    }

    public void setDuration(int durationMillis) {
        toast.setDuration(durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void show() {
        toast.show();
    }

    public void hide() {
        toast.cancel();
    }
}
