/*
 * Exposes clientTollPay, which starts a payment with the form's activity and uses requestCode as
 * the callback name. Its boolean result is discarded, so outcomes reach only onSDKResult.
 */
package com.evtalio.thirdlibrary.llpay;

import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

public class llpayProvider extends SDKMethodProvider {

    public void clientTollPay(final String requestCode, final ZiRuForm ziRuForm, String params, onSDKResult onSDKResult){

        PayController pay = new PayController(ziRuForm.getZRActivity(),requestCode,onSDKResult);

        pay.startPay(params);
    }
}
