/*
 * Opens the Unicorn customer-service screen on the form's activity and reports through the SDK
 * result callback: 200 once the screen has been requested, 400 if building the consult source or
 * opening the screen throws. The JSON argument is not read.
 */
package com.evtalio.thirdlibrary.qiyu;

import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

public class QiYuProvider extends SDKMethodProvider {
    /**在线客服
     *
     * @param requestCode 请求码
     * @param strJson     传参
     */
    public void onlineService(String requestCode,ZiRuForm ziRuForm,String strJson,onSDKResult sdkResult){
        try {
            ConsultSource source = new ConsultSource("", "在线客服", "custom information string");
            Unicorn.openServiceActivity(ziRuForm.getZRActivity(), "在线客服", source);
            sdkResult.onSDKForResult(requestCode,200,null);
        }catch (Exception e){
            sdkResult.onSDKForResult(requestCode,400,null);
        }
    }
}
