/*
 * Web view client that answers png, gif, jpg and jpeg requests from a resource cache when the
 * image is cached; otherwise it asks the cache to fetch the image while the web view loads it
 * itself. Network load errors switch the view to a local error page and, one second later, pass
 * the failing URL to that page's saveUnitException function. A form listener, when given, is told
 * once, on the first finished page, and then dropped.
 */
package com.evtalio.ziru.clientengine.view.webview.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtalio.ziru.clientengine.callback.FormLoadListener;
import com.evtalio.ziru.clientengine.enginemanager.cache.ResourceCacheManager;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.webengine.WebClientEngine;

import java.io.InputStream;

public class InnerZiRuWebViewClient extends WebViewClient {

    private String tag = InnerZiRuWebViewClient.class.getSimpleName();
    private ResourceCacheManager cacheManager;
    private Activity activity;
    private ZiRuWebForm webForm;
    private FormLoadListener pageCallback;

    /**
     * Without a form and listener, onPageFinished reports nothing.
     */
    public InnerZiRuWebViewClient(Activity activity){
        this.activity = activity;
        cacheManager = ResourceCacheManager.getInstance(activity);
    }

    public InnerZiRuWebViewClient(ZiRuWebForm webForm, FormLoadListener callback, Activity activity) {
        //如果页面回调不为空,页面加载完成时,先回调页面
        this.webForm = webForm;
        pageCallback = callback;
        this.activity = activity;
        cacheManager = ResourceCacheManager.getInstance(activity);
    }

    @Nullable
    private WebResourceResponse interceptImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Only the listed all-lower or all-upper extensions match; a mixed case such as
            // ".Png", or a URL with a query after the extension, returns null and the web view
            // loads it normally.
            if (url.endsWith(".png") || url.endsWith(".PNG")) {
                // 读缓存
                return buildImageResponse(url, "image/png", ".png");
            } else if (url.endsWith(".gif") || url.endsWith(".GIF")){
                return buildImageResponse(url, "image/gif", ".gif");
            } else if (url.endsWith(".jpg") || url.endsWith(".JPG")) {
                return buildImageResponse(url, "image/jpeg", ".jpg");
            } else if (url.endsWith(".jpeg") || url.endsWith(".JPEG")) {
                return buildImageResponse(url, "image/jpeg", ".jpeg");
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private WebResourceResponse buildImageResponse(String url, String mimeType, String fileType) {
        WebResourceResponse result = null;
        // Only URLs beginning with http reach the cache; any other scheme gives null, so the web
        // view loads it as usual.
        if (url.startsWith("http") || url.startsWith("https")) {
            if (cacheManager.hasCache(url)) {
                InputStream is = cacheManager.getCacheStream(url);
                result = new WebResourceResponse(mimeType, "UTF-8", is);
            } else {
                // 未命中缓存,交给缓存管理器加载,本次由WebView自行请求
                cacheManager.loadToCache(url);
            }
        }
        return result;
    }

    private void reportError(String url, final WebView webView) {

        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            // The URL is cut to its first 500 characters before it goes into the script.
            final String strUrl = url.length() > 500 ? url.substring(0, 500) : url;

            if (webView != null) {
                webView.loadUrl("file:///" + activity.getFilesDir().toString() + "/data/common/error/error.htm");
            }

            //1秒后执行
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs one second after the error page was requested, on the looper of the
                    // thread that called reportError; the script expects the loaded page to define
                    // saveUnitException.
                    if (webView != null) {
                        webView.loadUrl("javascript:saveUnitException('" + WebClientEngine.jsText(strUrl) + "')");
                    }
                }
            }, 1000);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation is loaded in this same web view and reported as handled, so no link is
        // passed on to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Before KitKat, image loading is switched on again once the page finishes; on later
        // versions the setting is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        if (pageCallback != null) {
            pageCallback.onFormLoaded(webForm, webView);
            // Clearing the listener makes the form callback fire only for the first finished page,
            // not for later navigations or reloads.
            pageCallback = null;
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        reportError(failingUrl, webView);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // A non-null URL always goes to interceptImage, whose null for a non-image lets the web
        // view load normally; super is reached only when the request has no URL.
        if (uri != null) {
            return interceptImage(uri.toString());
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Older platforms call this string form; both forms share interceptImage.
        return interceptImage(url);
    }
}
