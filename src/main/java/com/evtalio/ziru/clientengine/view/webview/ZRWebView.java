/*
 * A WebView that applies fixed settings at construction: JavaScript and DOM storage enabled, no
 * cache, 100% text zoom and a wide viewport. It loads a URL assembled from a ZiRuWebForm's URL and
 * data. initData must run before the no-argument loadUrl, since mUrl stays null until then.
 */
package com.evtalio.ziru.clientengine.view.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.client.ZRChromeClient;
import com.evtalio.ziru.clientengine.webengine.WebClientEngine;

public class ZRWebView extends WebView {

    public String mUrl;
    public Context context;
    public String strAttacheData;

    /**
     * Chains to the two-argument constructor so both construction paths apply initSettings.
     */
    public ZRWebView(Context context) {
        this(context, null);
    }

    public ZRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    /**
     * 初始化设置
     */
    private void initSettings() {
        WebSettings settings = this.getSettings();
        settings.setBuiltInZoomControls(false);
        // 支持js代码
        this.setWebChromeClient(new ZRChromeClient());
        settings.setJavaScriptEnabled(true);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // 设置字符的编码
        settings.setDefaultTextEncodingName("utf-8");
        // 缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置webview文字大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            settings.setTextZoom(100);
        }else{
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        settings.setUseWideViewPort(true);

        this.setVerticalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(false);
        }
    }

    /**
     * 初始化java接口
     * @param interfaces 通信接口
     */
    public void addZRJavaScriptInterface(WebClientEngine interfaces) {
        // Exposes the engine to page scripts as the global object "clientEngine".
        this.addJavascriptInterface(interfaces, "clientEngine");
    }

    public void initData(ZiRuWebForm webform) {
        mUrl = webform.getUrl();
        strAttacheData = webform.getData();
        if (!TextUtils.isEmpty(strAttacheData) && mUrl.startsWith("file")) {
            if (mUrl.contains("?")) {
                mUrl = mUrl + "&" + strAttacheData;
            } else {
                mUrl = mUrl + "?" + strAttacheData;
            }
        }
    }

    public void loadUrl() {
        loadUrl(mUrl);
    }

    /**
     * A null argument falls back to a plain WebViewClient, so the view always has a client and
     * links open inside it.
     */
    public void setZiRuWebViewClient(WebViewClient webviewclient) {
        if (webviewclient != null) {
            this.setWebViewClient(webviewclient);
        } else {
            this.setWebViewClient(new WebViewClient());
        }
    }
}
