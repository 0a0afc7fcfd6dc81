/*
 * Preloads forms in the background according to configuration files that map a form URL to the
 * URLs worth loading after it. parsePreloadConfig fills preloadUrlMap, and schedulePreload looks
 * up a URL there and, on the UI thread, starts loading each listed form that is neither preloaded
 * already nor in the form cache. Each preloaded form loads in its own container placed at the
 * bottom of rootLayout. When loading finishes, the container is taken out and the form is added as
 * a hidden fragment, or shown if it was requested meanwhile. takePreloadedForm hands a form out
 * and then drops every other preloaded form whose URL no longer matches the cache's preload
 * patterns.
 */
package com.evtalio.ziru.clientengine.enginemanager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.callback.FormLoadListener;
import com.evtalio.ziru.clientengine.callback.FormLoadingView;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.client.InnerZRWebView;
import com.evtalio.ziru.clientengine.view.webview.client.InnerZiRuWebViewClient;
import com.evtalio.ziru.clientengine.webengine.WebClientEngine;
import com.evtalio.ziru.utils.FileContentUtils;
import com.evtalio.ziru.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormPreloadManager {

    private Activity activity;
    private FormCache formCache;
    private ClientEngine2 clientEngine;
    private FormViewManager formViewManager;
    private FormUrlsManager formUrlsManager;
    private RelativeLayout rootLayout;
    /**
     * Forms keyed by original URL that were preloaded but not yet taken; a form is added as soon
     * as its load starts.
     */
    private HashMap<String, ZiRuWebForm> preloadedForms = new HashMap<>();
    /**
     * Maps a form URL to the URLs to preload after it; this map is also the lock that guards
     * changes to preloadedForms.
     */
    private HashMap<String, JSONArray> preloadUrlMap = new HashMap<>();
    private FragmentManager fragmentManager;

    public FormPreloadManager(RelativeLayout relativeLayout, FormUrlsManager formUrlsManager, FormCache formCache,
                              ClientEngine2 clientEngine2, FormViewManager formViewManager, FragmentManager fragmentManager) {
        this.activity = clientEngine2.getActivity();
        this.formCache = formCache;
        this.clientEngine = clientEngine2;
        this.formViewManager = formViewManager;
        this.fragmentManager = fragmentManager;
        this.rootLayout = relativeLayout;
        this.formUrlsManager = formUrlsManager;
    }

    /**
     * Keys are collected first and removed in a second pass, because removing from the map while
     * its iterator runs would throw ConcurrentModificationException.
     */
    private void removeExcludedForms() {
        Iterator<Map.Entry<String,ZiRuWebForm>> iterator = preloadedForms.entrySet().iterator();
        ArrayList<String> unPreloads = new ArrayList<>();
        while(iterator.hasNext()){
            Map.Entry<String,ZiRuWebForm> item = iterator.next();
            String entryKey = item.getKey();
            String formUrl = formUrlsManager.getFormUrl(entryKey);
            boolean isMatched = false;
            // Patterns match by suffix, so a URL ending in "a/b.html" matches the pattern
            // "b.html". Empty patterns never match, and an empty pattern list drops every
            // preloaded form.
            for (int i = 0; i < formCache.preloadUrls.size(); i++) {
                String pattern = formCache.preloadUrls.get(i);
                if(!TextUtils.isEmpty(pattern)) {
                    if (formUrl.endsWith(pattern)) {
                        isMatched = true;
                        break;
                    }
                }
            }
            if( !isMatched) {
                unPreloads.add(entryKey);
            }
        }
        for (int i = 0; i < unPreloads.size(); i++) {
            ZiRuForm value = preloadedForms.get(unPreloads.get(i));
            preloadedForms.remove(unPreloads.get(i));
            // The form is removed from the map before it is detached, so it can no longer be
            // handed out.
            detachForm(value);
        }
    }

    private void attachHiddenForm(ZiRuForm form){
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        // The check keeps a form that is already added from being added twice; the transaction is
        // committed even when it is empty.
        if(!(form.isAdded())) {
            fragmentTransaction.add(this.rootLayout.getId(), form).hide(form);
        }
        // commitAllowingStateLoss lets the commit go through after the activity state is saved, at
        // the cost of the change being lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Runs on the UI thread, posted by schedulePreload. An entry that is not a string fails the
     * cast with a ClassCastException, which this catch does not handle.
     */
    private synchronized void preloadForms(JSONArray forms) {
        if(forms != null) {
            Logger.d("setPreLoadForms==" + forms.toString());
        }
        if(forms != null) {
            for (int i = 0; i < forms.length(); i++) {
                try {
                    final String formUrl = (String)forms.get(i);
                    synchronized (preloadUrlMap) {
                        if(!preloadedForms.containsKey(formUrl)) {
                            // A form the cache already holds is not loaded again.
                            if (this.formCache.getForm(formUrl) == null) {
                                ZiRuWebForm form = createPreloadForm(formUrl);
                                preloadedForms.put(formUrl, form);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void detachForm(ZiRuForm form){
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        if(form.isAdded()) {
            fragmentTransaction.remove(form);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @NonNull
    private ZiRuWebForm createPreloadForm(String originalUrl) {
        String zrUrl = originalUrl.replace("file://", "file://" + ZiRuConstants.zipPath);
        ZiRuWebForm form = new ZiRuWebForm();
        form.nPreload = 1;
        WebClientEngine engine;
        // With no engine class configured, the default engine is built with all its dependencies
        // through its constructor.
        if(TextUtils.isEmpty(this.formViewManager.getEngineClass())){
            engine = new WebClientEngine(this.clientEngine, form, this.activity);
        }else {
            try {
                // The configured class is created through its no-argument constructor, so the
                // client engine, form and activity must be set on it afterwards. Any failure falls
                // back to the default engine.
                engine = (WebClientEngine) this.activity.getClassLoader().loadClass(this.formViewManager.getEngineClass()).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                engine = new WebClientEngine(this.clientEngine, form, this.activity);
            }
            engine.setClientEngine2(this.clientEngine);
            engine.setZiRuWebForm(form);
            engine.setActivity(this.activity);
        }
        form.setClientEngine(this.clientEngine);
        form.setWebClientEngine(engine);
        form.setOrginUrl(originalUrl);
        form.setUrl(zrUrl);
        final RelativeLayout relativeLayout = new RelativeLayout(this.activity);
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the container below the existing children of rootLayout, so the loading
        // page is drawn behind what is on screen.
        this.rootLayout.addView(relativeLayout, 0, rlParams);

        loadFormContent(relativeLayout, form, new FormLoadListener() {
            @Override
            public void onFormLoaded(ZiRuWebForm zrForm, WebView webView) {
                // The container leaves rootLayout once loading ends and becomes the form's content
                // view.
                rootLayout.removeView(relativeLayout);
                zrForm.setRl_content(relativeLayout);
                // 1: preloading started, 2: preloaded and hidden, 3: requested before preload finished
                if(zrForm.nPreload == 1) {
                    zrForm.nPreload = 2;
                    attachHiddenForm(zrForm);
                } else if(zrForm.nPreload == 3) {
                    // The form was requested while it was still loading, so it is shown at once
                    // instead of being hidden.
                    formViewManager.showForm(zrForm);
                    zrForm.onClientFormLoaded();
                }
            }
        });
        return form;
    }

    /**
     * 展示H5页面
     * @param rlLayout
     */
    public void loadFormContent(RelativeLayout rlLayout, ZiRuWebForm form, FormLoadListener listener){
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        InnerZRWebView zrWebView = WebViewPool.getInstance().takeView(form.getOrginUrl());
        if(zrWebView == null) {
            zrWebView = new InnerZRWebView(this.activity);
        }
        zrWebView.addZRJavaScriptInterface(form.getWebClientEngine());
        zrWebView.setZiRuWebViewClient(new InnerZiRuWebViewClient(form, listener, this.activity));
        zrWebView.initData(form);
        rlLayout.addView(zrWebView, wvParams);
        new FormLoadingView(rlLayout);
        zrWebView.loadForm();
        form.setZRWebView(zrWebView);
    }

    /**
     * Does nothing unless the URL has a preload list. The locks are held only while the work is
     * posted, and the loading itself runs later on the UI thread.
     */
    public synchronized void schedulePreload(String originalUrl) {
        synchronized (preloadUrlMap) {
            if (preloadUrlMap.containsKey(originalUrl)) {
                final JSONArray nextForms = preloadUrlMap.get(originalUrl);
                if (nextForms != null) {
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preloadForms(nextForms);
                        }
                    });
                }
            }
        }
    }

    public void parsePreloadConfig(JSONObject allConfig) {
        // Old mappings are cleared first, so when allConfig is null or has no "preload" array the
        // map ends up empty.
        this.preloadUrlMap.clear();
        if(allConfig != null) {
            try {
                JSONArray preloadFiles = allConfig.getJSONArray("preload");
                if (preloadFiles != null && preloadFiles.length() > 0) {
                    for (int i = 0; i < preloadFiles.length(); i++) {
                        String configName = preloadFiles.getString(i);
                        // Each entry of "preload" names a file under zipPath that holds a JSON
                        // array of objects; every key in an object maps to an array of URLs.
                        String preloadConfig = FileContentUtils.readFileToString(ZiRuConstants.zipPath + configName);
                        if (!TextUtils.isEmpty(preloadConfig)) {
                            JSONArray array = new JSONArray(preloadConfig);
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject json = array.getJSONObject(j);
                                Iterator<String> keys = json.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // A key that FormUrlsManager resolves is stored under its
                                    // resolved URL, and each listed entry is resolved the same
                                    // way. Any other key is stored raw with its array unchanged.
                                    if (this.formUrlsManager != null && !TextUtils.isEmpty(this.formUrlsManager.getFormUrl(key))) {
                                        JSONArray urls = json.getJSONArray(key);
                                        JSONArray newUrls = new JSONArray();
                                        for (int k = 0; k < urls.length(); k++) {
                                            newUrls.put(this.formUrlsManager.getFormUrl(urls.getString(k)));
                                        }
                                        this.preloadUrlMap.put(this.formUrlsManager.getFormUrl(key), newUrls);
                                    } else {
                                        JSONArray newUrls = json.getJSONArray(key);
                                        this.preloadUrlMap.put(key, newUrls);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no form is preloaded under that URL. The returned form is removed before
     * the prune, so it is never detached; every other form whose URL no longer matches a preload
     * pattern is detached.
     */
    public synchronized ZiRuWebForm takePreloadedForm(String originalUrl) {
        ZiRuWebForm form = null;
        if(preloadedForms.containsKey(originalUrl)) {
            form = preloadedForms.remove(originalUrl);
        }
        removeExcludedForms();
        return form;
    }

}
