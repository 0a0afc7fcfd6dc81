/*
 * Chrome client that draws a thin horizontal progress bar at the top of the web view while a page
 * loads and copies each received page title into the given text view.
 */
package com.evtalio.ziru.clientengine.view.webview.out;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtalio.ziru.R;

public class OutWebChromeClient extends WebChromeClient {
    private TextView tv_title;
    ProgressBar progressbar = null;

    public OutWebChromeClient(TextView tv_title){
        this.tv_title = tv_title;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        view.requestFocus();
        // The bar is made on the first progress event of a load, full width and 10 pixels high at
        // position 0,0, and added as a child of the web view.
        if (progressbar == null) {
            progressbar = new ProgressBar(view.getContext(), null,
                    android.R.attr.progressBarStyleHorizontal);
            progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0));
            Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.progress_bar_states);
            progressbar.setProgressDrawable(drawable);
            view.addView(progressbar);
        }
        progressbar.setProgress(newProgress);
        // At 100 the bar is removed and the field cleared, so the next load creates a fresh one.
        if (newProgress == 100) {
            view.removeView(progressbar);
            progressbar = null;
        }

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (tv_title != null)
            tv_title.setText(title);
    }
}
