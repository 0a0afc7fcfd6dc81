/*
 * Web view client that keeps all navigation in the same view and, on a load error for a network
 * URL, shows a local error page and one second later hands the failing URL, cut to 500 characters,
 * to the page's saveUnitException function.
 */
package com.evtalio.ziru.clientengine.view.webview.out;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evtalio.ziru.clientengine.webengine.WebClientEngine;

public class OutZiRuWebViewClient extends WebViewClient {
    private Activity activity;
    public ProgressBar progressbar;

    public OutZiRuWebViewClient(Activity activity){
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    private void handError(String url, final WebView mWebView) {
        // Errors on non-network URLs are ignored, so a failure of the file-based error page itself
        // does not trigger this handler again.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            final String strUrl = url.length() > 500 ? url.substring(0, 500) : url;
            if (mWebView != null) {
                mWebView.loadUrl("file:///" + activity.getFilesDir().toString() + "/data/common/error/error.htm");
            }
            //1秒后执行
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null)
                    mWebView.loadUrl("javascript:saveUnitException('" + WebClientEngine.jsText(strUrl) + "')");
                }
            }, 1000);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        handError(failingUrl, view);
    }

}
