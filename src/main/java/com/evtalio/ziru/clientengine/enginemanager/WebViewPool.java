/*
 * Process-wide store of up to five web views keyed by url, so a later page can take an existing
 * view instead of creating one.
 */
package com.evtalio.ziru.clientengine.enginemanager;

import android.text.TextUtils;

import com.evtalio.ziru.clientengine.view.webview.client.InnerZRWebView;

import java.util.HashMap;

/**
 * WebView的一个简单缓存（最多5个）
 */
public class WebViewPool {
    private static WebViewPool instance;

    private HashMap<String, InnerZRWebView> cache = new HashMap<>();

    public static WebViewPool getInstance() {
        if (instance == null) {
            instance = new WebViewPool();
        }
        return instance;
    }

    /**
     * Returns and removes the view stored for url if there is one. Otherwise it takes whichever
     * entry the HashMap iterates first, so a pooled view may be reused for a different url. An
     * empty pool gives null.
     */
    public synchronized InnerZRWebView takeView(String url) {
        InnerZRWebView webView = null;
        String firstKey = null;
        for (String key : cache.keySet()) {
            if (TextUtils.isEmpty(firstKey)) {
                firstKey = key;
            }
            if (url.equals(key)) {
                return cache.remove(key);
            }
        }
        if (!TextUtils.isEmpty(firstKey)) {
            return cache.remove(firstKey);
        }
        return webView;
    }

    public synchronized boolean putView(String url, InnerZRWebView view) {
        boolean saved;
        // A full pool refuses the view and returns false, leaving it with the caller. This also
        // applies when url is already a key, because the size check comes before the put.
        if (cache.size() < 5) {
            cache.put(url, view);
            saved = true;
        } else {
            saved = false;
        }
        return saved;
    }
}
