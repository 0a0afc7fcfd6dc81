/*
 * Ordered parameter map that renders itself either as a query string in insertion order or as JSON
 * with sorted keys. getUrlParams skips empty keys and null or empty values. toJsonString copies
 * the non-empty keys into a TreeMap and serializes that map with Gson.
 */
package com.evtalio.thirdlibrary.location;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应该使用 LinkedHashMap
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Params extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    private TreeMap<String, Object> mTreeMap;

    public String getUrlParams() {
        return getUrlParams(false);
    }

    public String getUrlParams(boolean removeLastStr) {
        // An empty map gives null, not an empty string; a map whose values are all empty gives "".
        if (isEmpty())
            return null;

        StringBuilder paramsBuilder = new StringBuilder();
        String key;
        for (Iterator<String> paramsIterator = keySet().iterator(); paramsIterator.hasNext(); ) {
            key = paramsIterator.next();
            if (!TextUtils.isEmpty(key)) {
                Object value = get(key);
                if (value == null || TextUtils.isEmpty(value.toString()))
                    // 不拼接空的值
                    continue;
                // Values are appended by their toString(). For example, {a=1, b="", c=2} gives
                // "a=1&c=2&", or "a=1&c=2" with removeLastStr.
                paramsBuilder.append(key).append("=").append(value).append("&");
            }
        }
        if (removeLastStr && paramsBuilder.length() > 0) {
            paramsBuilder.delete(paramsBuilder.length() - 1, paramsBuilder.length());
        }
        return paramsBuilder.toString();
    }

    /**
     * 按键排序后转为 JSON 字符串
     */
    public final String toJsonString() {
        // Rebuilt on every call, so the keys come out sorted alphabetically whatever their
        // insertion order.
        mTreeMap = new TreeMap<String, Object>();
        String key;
        for (Iterator<String> paramsIterator = keySet().iterator(); paramsIterator.hasNext(); ) {
            key = paramsIterator.next();
            if (!TextUtils.isEmpty(key)) {
                mTreeMap.put(key, get(key));
            }
        }

        return new Gson().toJson(mTreeMap);
    }

    public final JSONObject toJsonObject() {
        JSONObject json = null;
        try {
            // Returns null if the Gson output cannot be parsed into a JSONObject.
            json = new JSONObject(toJsonString());
        } catch (JSONException ignore) {
        }
        return json;
    }
}
