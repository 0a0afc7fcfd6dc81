/*
 * Sets the push alias and tag set for the form's activity from a JSON params string holding
 * strAlias and a tags array, and always returns "1", even when parsing fails.
 */
package com.evtalio.thirdlibrary.jpush;

import cn.jpush.android.api.JPushInterface;

import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JpushProvider extends SDKMethodProvider {

    public String setNotices(ZiRuForm ziRuForm, String params){
        try {

            JSONObject jsonObject=new JSONObject(params);
            String strAlias=jsonObject.getString("strAlias");
            JSONArray array=jsonObject.getJSONArray("tags");
            // Left null when the tags array is empty. A missing tags or strAlias key instead
            // throws JSONException, which skips setAliasAndTags and only prints the stack trace.
            Set<String> tags = null;
            if(array !=null && array.length()>0){
                tags =new HashSet<String>();
                for(int i=0;i<array.length();i++){
                    tags.add(array.getString(i));
                }
            }
            JPushInterface.setAliasAndTags(ziRuForm.getZRActivity(),strAlias,tags,null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "1";
    }

}
