package com.evtalio.ziru.clientengine.callback;

import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The spinner shown while a page loads: it goes under the page's WebView in the given layout, so
 * it shows until the page has drawn over it.
 */
public class FormLoadingView {

    public FormLoadingView(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ProgressBar progressBar = new ProgressBar(layout.getContext());
        progressBar.setIndeterminate(true);
        layout.setGravity(Gravity.CENTER);
        layout.addView(progressBar, 0, params);
    }
}
