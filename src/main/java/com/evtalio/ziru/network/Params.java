/*
 * Stores request parameters in insertion order and renders them either as a query string in that
 * order or as a JSON string with sorted keys; both renderings skip null and empty keys.
 */
package com.evtalio.ziru.network;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Params extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;
    private TreeMap<String, Object> mTreeMap;

    /**
     * 获取Url拼装字符串，按照put进去的顺序排序
     */
    public String getUrlParams() {
        return getUrlParams(false);
    }

    /**
     * 获取Url拼装字符串，按照put进去的顺序排序
     */
    public String getUrlParams(boolean needToModifyChar) {
        // Stays null when the map is empty, so callers get null rather than an empty string.
        String str = null;

        if (!this.isEmpty()) {
            StringBuilder builder = new StringBuilder();

            for (String key : this.keySet()) {

                if (!TextUtils.isEmpty(key)) {

                    Object obj = this.get(key);
                    // Null values and values whose text is empty are skipped, so putting a=1,
                    // b="", c=2 gives "a=1&c=2&".
                    if (obj != null
                            && !TextUtils.isEmpty(obj.toString())) {

                        builder.append(key)
                                .append("=")
                                .append(obj)
                                .append("&");
                    }
                }
            }
            // 去掉末尾的 "&"
            if (needToModifyChar && builder.length() > 0) {
                builder.delete(builder.length() - 1, builder.length());
            }
            str = builder.toString();
        }
        return str;
    }

    public final JSONObject toJsonObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(this.toJsonString());
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * 获取json串，按照key值的大小排序
     */
    public final String toJsonString() {

        // Rebuilt on each call; TreeMap sorts keys in natural String order, so "b" then "a" come
        // out as {"a":…,"b":…}, and skipping null keys keeps TreeMap.put from throwing.
        mTreeMap = new TreeMap<String, Object>();

        for (String key : this.keySet()) {

            if (!TextUtils.isEmpty(key)) {

                mTreeMap.put(key, this.get(key));
            }
        }

        return new JSONObject(mTreeMap).toString();
    }
}
