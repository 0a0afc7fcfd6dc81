package com.evtalio.ziru.clientengine.callback;

import android.webkit.WebView;

import com.evtalio.ziru.clientengine.view.ZiRuWebForm;

/**
 * Told once when the page of a web form has finished loading.
 */
public interface FormLoadListener {
    void onFormLoaded(ZiRuWebForm form, WebView webView);
}
