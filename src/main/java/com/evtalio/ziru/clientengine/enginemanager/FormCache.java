/*
 * Keeps forms keyed by url so that forms marked for preloading can be reused instead of rebuilt. A
 * config object fills the preload list, and each entry is first mapped through the url manager
 * shared with the view manager. Callers use isPreload to decide whether a form is only hidden
 * rather than removed, and store or fetch such forms through the map.
 */
package com.evtalio.ziru.clientengine.enginemanager;

import android.text.TextUtils;

import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form缓存
 */
public class FormCache {

    /**
     * Keyed by origin url, so a later put for the same url replaces the earlier form.
     */
    public HashMap<String, ZiRuForm> formMap = new HashMap<>();
    /**
     * 预加载的路径
     */
    public ArrayList<String> preloadUrls = new ArrayList<>();

    private FormUrlsManager urlsManager = null;

    public FormCache(FormUrlsManager urlsManager) {
        this.urlsManager = urlsManager;
    }

    /**
     * 获取指定url的Form
     *
     * @param url 不为空
     */
    public ZiRuForm getForm(String url) {
        if (formMap.containsKey(url)) {
            return formMap.get(url);
        }
        return null;
    }

    public void putForm(String url, ZiRuForm form) {
        formMap.put(url, form);
    }

    /**
     * 解析并缓存配置中指定的需要预加载的页面
     */
    public void loadPreloadUrls(JSONObject jsonObject) {
        // The list is cleared first, so a null or malformed config leaves no preload urls, while
        // entries parsed before an exception stay.
        preloadUrls.clear();
        try {
            if (jsonObject != null) {
                JSONArray nArray;
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Entries under the android and common keys are merged into one list, and
                    // every other key is ignored.
                    if ("android".equals(key) || "common".equals(key)) {
                        nArray = jsonObject.getJSONArray(key);
                        for (int i = 0; i < nArray.length(); i++) {
                            if (this.urlsManager != null && !TextUtils.isEmpty(this.urlsManager.getFormUrl(nArray.getString(i)))) {
                                preloadUrls.add(this.urlsManager.getFormUrl(nArray.getString(i)));
                            } else {
                                preloadUrls.add(nArray.getString(i));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询是否是预加载的页面
     */
    public boolean isPreload(String url) {
        return preloadUrls.contains(url);
    }
}
