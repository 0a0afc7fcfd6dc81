/*
 * Exposes raiseAutoRecognize to the SDK dispatcher by reading serviceUrl, type, scanOuttime and
 * mode from a JSON parameter string. It then forwards them to the controller singleton, with
 * requestCode serving as the reply's callback name.
 */
package com.zenrodex.autoshangtang;

import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoCreditProvider extends SDKMethodProvider {
    public void raiseAutoRecognize(String requestCode, ZiRuForm form, String parameters, onSDKResult callback) {
        try {
            JSONObject param = new JSONObject(parameters);
            String serviceUrl = param.getString("serviceUrl");
            int type = param.getInt("type");
            int scanOuttime = param.getInt("scanOuttime");
            int mode = param.getInt("mode");
            AutoCreditController.getInstance().raiseAutoRecognize(form, requestCode, callback, serviceUrl, type, scanOuttime, mode);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onSDKForResult(requestCode, 400, null);
        }
    }
}
