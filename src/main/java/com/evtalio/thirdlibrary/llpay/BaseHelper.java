package com.evtalio.thirdlibrary.llpay;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the pay path.
 */
public class BaseHelper {

    /** The order as JSON, keyed by its field names. */
    public static String toJSONString(Object order) {
        return JSON.toJSONString(order);
    }

    /** The pay SDK's answer as JSON; an empty object when it is not JSON. */
    public static JSONObject string2JSON(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
