package com.evtalio.ziru.clientengine.enginemanager.sdk;

import com.evtalio.ziru.clientengine.view.ZiRuForm;

public class SDKMethodProvider {
    /**
     * Parameter order matches the reflective lookup in SDKClassManager.startSDK.
     */
    public void startSDK(String key, ZiRuForm form, String data, final onSDKResult sdkResultListener) {
        // Call by method name
        // do not forget to send result back
    }
}
