/*
 * Methods that JS calls for sharing. Each one parses the JSON argument, gets the ShareController
 * for the form's activity, and starts either a link share or a local-image share, passing on the
 * callback name, the result callback and the form's client engine. The outcome reaches the caller
 * later through that callback.
 */
package com.evtalio.umshare;

import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享相关的 Provider 实现类
 */

public class ShareProvider extends SDKMethodProvider {
    /**分享*/
    public void shareInfo(String strCallbackFunctionName, ZiRuForm ziRuForm,String strJson, onSDKResult sdkResult){
        // Malformed JSON, or a request the controller can't carry out (a direct share to no
        // supported platform), is answered with 400.
        try {
            // Parsing and then re-serialising confirms the argument is valid JSON before the
            // controller parses it again with fastjson.
            JSONObject jsonObject=new JSONObject(strJson);
            ShareController shareController= ShareController.getInstance(ziRuForm.getZRActivity());
            shareController.share(strCallbackFunctionName,jsonObject.toString(),sdkResult,ziRuForm.getClientEngine());
        }catch (Exception e){
            sdkResult.onSDKForResult(strCallbackFunctionName,400,null);

        }
    }

    /**分享图片*/
    public void shareImage(String strCallbackFunctionName,ZiRuForm ziRuForm,String strJson, onSDKResult sdkResult){
        try {
            JSONObject jsonObject=new JSONObject(strJson);
            //本地图片地址
            String imagePath=jsonObject.getString("imagePath");
            ShareController shareController= ShareController.getInstance(ziRuForm.getZRActivity());
            shareController.shareImage(strCallbackFunctionName,imagePath,sdkResult,ziRuForm.getClientEngine());
        }catch (Exception e){
            sdkResult.onSDKForResult(strCallbackFunctionName,400,null);
        }
    }
}
