package com.evtalio.ziru.clientengine.enginemanager.sdk;

// SDK响应码
public class SDKResponseCode {

    // 成功
    public static final int RESPONSE_SUCCESS = 200;

    // 不成功
    public static final int RESPONSE_FAILURE = 400;

    // 用户操作取消
    public static final int RESPONSE_CANCEL = -1;

}
