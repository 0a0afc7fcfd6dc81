/*
 * Exposes two SDK methods that pass photo requests to a new TakePhotoManager. Each manager is
 * built from the form's activity, its client engine and the caller's callback.
 */
package com.android.ziru;

import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import org.json.JSONObject;

public class PhotoUtils extends SDKMethodProvider {


    /**
     * 拍照
     * 输入信息
     * strText
     * nFlag
     *
     */
    public void startPhoto(String requestCode, ZiRuForm ziRuForm, String params, onSDKResult callback){
        try {
            // params must be JSON with a string "strText" and an int "nFlag". On any exception the
            // trace is printed and the callback answers 400.
            JSONObject jsonObject = new JSONObject(params);
            String strText = jsonObject.getString("strText");
            int nFlag = jsonObject.getInt("nFlag");
            // The callback goes into the manager, so the capture result is expected to come back
            // through it rather than from this method.
            TakePhotoManager takePhotoManager = new TakePhotoManager(ziRuForm.getZRActivity(),
                    ziRuForm.getClientEngine(),callback);
            takePhotoManager.takePhoto(requestCode,strText,nFlag,"");
        }catch (Exception e){
            e.printStackTrace();
            callback.onSDKForResult(requestCode, 400, null);
        }
    }

    /**
     * Unlike startPhoto, params are passed on unparsed and nothing here catches exceptions, so
     * failures reach the caller instead of producing a 400.
     */
    public void getPhoto(String requestCode, ZiRuForm ziRuForm, String params, onSDKResult callback){
        TakePhotoManager takePhotoManager = new TakePhotoManager(ziRuForm.getZRActivity(),
                ziRuForm.getClientEngine(),callback);
        takePhotoManager.getPhoto(requestCode,params,callback);
    }
}
