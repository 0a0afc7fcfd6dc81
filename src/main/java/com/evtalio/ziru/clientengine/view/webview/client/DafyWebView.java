/*
 * Web view whose loads go through loadPage, which prints and otherwise ignores any exception
 * thrown by loadUrl; reloadPage reloads the stored mUrl that way.
 */
package com.evtalio.ziru.clientengine.view.webview.client;

import android.annotation.SuppressLint;
import android.app.Activity;

public class DafyWebView extends InnerZRWebView{
    private String tag = DafyWebView.class.getSimpleName();

    @SuppressLint("SetJavaScriptEnabled")
    public DafyWebView(Activity context) {
        super(context);
    }

    public void reloadPage() {
        loadPage(mUrl);
    }

    public void loadPage(String url) {
        try {
            loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
