package com.evtalio.ziru.clientengine.enginemanager.sdk;

import org.json.JSONObject;

/**
 * SDKClassManager replaces a null data with an empty JSONObject before forwarding.
 */
public interface onSDKResult {
    /**
     * 异步SDK结果回调
     *
     * @param url   SDK供应方请直接原样返回
     * @param code  见 SDKResponseCode定义
     * @param data  SDK提供的数据（解析JSON数据）
     */
    void onSDKForResult(String url, int code, JSONObject data);
}
