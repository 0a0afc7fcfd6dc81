package com.evtalio.ziru.clientengine.view.webview.client;

import android.app.Activity;

import com.evtalio.ziru.clientengine.view.webview.ZRWebView;

/**
 * The WebView of the package's own (file://) pages; WebViewPool keeps up to five for reuse.
 */
public class InnerZRWebView extends ZRWebView {

    public InnerZRWebView(Activity activity) {
        super(activity);
    }

    /** Loads the page that initData set. */
    public void loadForm() {
        loadUrl(mUrl);
    }
}
