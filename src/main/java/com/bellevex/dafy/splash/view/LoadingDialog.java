/*
 * Builds a dialog in code whose content is a centred vertical column, with a spinner above a
 * message. The setters change the window's alpha, change the column's background, or hide the
 * message.
 */
package com.bellevex.dafy.splash.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevex.dafy.splash.R;

/**
 * A spinner with an optional message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private final LinearLayout content;
    private final TextView message;

    public LoadingDialog(Context context) {
        this(context, "", R.style.loadingDialogimp);
    }

    public LoadingDialog(Context context, String msg, int theme) {
        super(context, theme);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Padding of 16 dp converted to pixels: at a density of 2.0 that is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setText(msg);
        content.addView(message);
        setContentView(content);
        // Back presses don't close it, so it stays until code dismisses it.
        setCancelable(false);
    }

    public void setAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    public void setBackground(int drawableRes) {
        content.setBackgroundResource(drawableRes);
    }

    public void setTextViewInVisible() {
        // GONE rather than INVISIBLE, so the spinner stands alone without the message's space.
        message.setVisibility(TextView.GONE);
    }
}
