/*
 * Exposes checkversion as an SDK method: it gets the CheckVersionController for the calling form
 * and starts its version request, after which the controller drives prompts and download.
 */
package com.bellevex.dafy.splash.upgrade;

import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

public class CheckVersionProvider extends SDKMethodProvider {

    public void checkversion(String strCallBackName, ZiRuForm zf, String strPara, onSDKResult callBack){
        CheckVersionController manager = CheckVersionController.getInstance(zf);
        manager.sendRequest();
    }
}
