/*
 * Turns an incoming link's query string into a JSON object and opens the page it names. When the
 * link needs login and the user isn't logged in, it goes through the login page instead.
 * initSchemeData runs from an activity: with methodLife 0 it only stores the link under the shared
 * "dafyScheme" key, while other calls pass it straight to dafySchemeHandle. handADShemeEvent and
 * dafySchemeHandle apply the same checks: type must be "0" and strURI must pass isPagePath. Before
 * the login page opens, the parsed parameters are stored as "smsObjInfo" in shared data, with an
 * "smsFlag" marker.
 */
package com.bellevex.commonlibrary.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.utils.Logger;
import com.bellevex.commonlibrary.CommonManager;
import com.bellevex.commonlibrary.UserInfoManager;
import com.bellevex.commonlibrary.presenter.urlconfig.JmpUrlConfig;

import org.json.JSONObject;

public class SmSManager {

    static String tag = "SmSManager";

    /**
     * 解析数据转换成JsonObject
     */
    public static JSONObject getJsonObjectFromShemeData(String content) {
        // Returns null for an empty string or when the built text does not parse; callers then
        // fail on that null inside their own try block.
        JSONObject ret = null;
        try {
            Logger.d("content====" + content);
            if (!TextUtils.isEmpty(content)) {
                // The JSON text is built by hand, with every key and value quoted by
                // JSONObject.quote; e.g. "a=1&strAttachedData=x#y|z&b" gives
                // {"a":"1","strAttachedData":"x&y=z","b":""}.
                StringBuilder strb = new StringBuilder("{");
                String[] arr = content.split("&");
                for (int i = 0; i < arr.length; i++) {
                    // The limit of 2 keeps any further '=' inside the value.
                    String[] kv = arr[i].split("=", 2);
                    strb.append(JSONObject.quote(kv[0]) + ":");
                    if (kv.length > 1) {
                        // Inside strAttachedData, '#' is rewritten to '&' and '|' to '='. The
                        // query was already split on '&' and '=', so these characters are not
                        // affected by that split.
                        if ("strAttachedData".equals(kv[0])) {
                            String strAttachedData = kv[1];
                            if (!TextUtils.isEmpty(strAttachedData)) {
                                if (strAttachedData.contains("#")) {
                                    strAttachedData = strAttachedData.replace("#", "&");
                                }
                                if (strAttachedData.contains("|")) {
                                    strAttachedData = strAttachedData.replace("|", "=");
                                }
                            }
                            kv[1] = strAttachedData;
                        }
                        if (i == arr.length - 1) {
                            strb.append(JSONObject.quote(kv[1]) + "}");
                        } else {
                            strb.append(JSONObject.quote(kv[1]) + ",");
                        }
                    } else {
                        if (i == arr.length - 1) {
                            strb.append("\"\"}");
                        } else {
                            strb.append("\"\",");
                        }
                    }
                }
                ret = new JSONObject(strb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * A link from outside names a page of the package by its path inside the pages folder: no
     * scheme (file:, http:, form:) and no way out of the folder.
     */
    private static boolean isPagePath(String uri) {
        String path = Uri.decode(uri);
        return !path.contains(":") && !path.contains("..") && !path.startsWith("/");
    }

    /**
     * 广告推送事件，参数形如 strURI=...&strTitle=...&strAttachedData=...&type=0&loginstate=1
     *
     * @return true when the link opened nothing
     */
    public static boolean handADShemeEvent(ZiRuForm formParent, String content) {
        // Starts true, so a link without '?', a type other than "0", a rejected path or any
        // exception each report that nothing opened.
        boolean flag = true;
        try {
            if (content.contains("?")) {
                String params = content.substring(content.indexOf("?") + 1);
                JSONObject msgobj = getJsonObjectFromShemeData(params);
                //0为广告推送
                String type = msgobj.getString("type");
                if ("0".equals(type) && isPagePath(msgobj.getString("strURI"))) {
                    String loginstate = msgobj.getString("loginstate");
                    //登录状态 1指需要判断登录，0指不需要判断登录直接推送
                    if ("1".equals(loginstate)) {
                        String userLoginFlag = UserInfoManager.getLoginState();
                        if ("1".equals(userLoginFlag)) {
                            flag = formParent.getClientEngine().openForm(formParent, msgobj.getString("strURI"), msgobj.getString("strTitle"), 2, msgobj.getString("strAttachedData"), 1) == null;
                        } else {
                            // The parsed link is kept in shared data before the login page opens,
                            // and operType=sms is passed to that page.
                            formParent.getClientEngine().setSharedData("smsObjInfo", msgobj.toString());
                            formParent.getClientEngine().setSharedData("smsFlag", "smsFlag");
                            flag = formParent.getClientEngine().openForm(formParent, JmpUrlConfig.LINK_15016, "登录", 2, "operType=sms", 1) == null;
                        }
                    } else {
                        flag = formParent.getClientEngine().openForm(formParent, msgobj.getString("strURI"), msgobj.getString("strTitle"), 2, msgobj.getString("strAttachedData"), 1) == null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 初始化scheme信息：onCreate时记录下来，onNewIntent时直接处理
     *
     * @param methodLife 0 onCreate，其他 onNewIntent
     */
    public static void initSchemeData(Activity activity, int methodLife) {
        // A null intent, a missing data URI or an empty URI string does nothing.
        Intent intent = activity.getIntent();
        if (intent != null) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                String params = uri.toString();
                Logger.d("params=" + params);
                if (!TextUtils.isEmpty(params)) {
                    if (methodLife == 0) {  //作为冷启动信息接收
                        // Nothing is opened here; the stored value is the whole URI, including
                        // scheme and query.
                        CommonManager.clientEngine2.setSharedData("dafyScheme", params);
                        Logger.d("oncreate==" + params);
                    } else {
                        Logger.d("onNewIntent==" + params);
                        dafySchemeHandle(activity, params);  //onNewIntent触发，直接处理
                    }
                }
            }
        }
    }


    /**
     * 处理scheme信息
     */
    public static void dafySchemeHandle(Activity activity, String content) {
        // Links open from the form that the second client engine currently shows, with a null
        // parent form.
        ZiRuForm currentform = CommonManager.clientEngine2.getZiRuFormViewManager().getCurrentForm();
        try {
            if (content.contains("?")) {
                String params = content.substring(content.indexOf("?") + 1);
                JSONObject msgobj = getJsonObjectFromShemeData(params);
                String type = msgobj.getString("type");
                if ("0".equals(type) && isPagePath(msgobj.getString("strURI"))) {
                    //登录状态 0不需要判断登录，1指需要判断登录
                    String loginstate = msgobj.getString("loginstate");
                    if ("1".equals(loginstate)) {
                        String userLoginFlag = UserInfoManager.getLoginState();
                        if ("1".equals(userLoginFlag)) {

                            // Skips opening when the current form's origin URL already ends with
                            // the target path, so the same page isn't opened on top of itself.
                            if(!currentform.getOrginUrl().endsWith(msgobj.getString("strURI"))) {
                                currentform.getClientEngine().openForm(null, msgobj.getString("strURI"), msgobj.getString("strTitle"), 0, msgobj.getString("strAttachedData"), 1);
                            }
                        } else {
                            currentform.getClientEngine().setSharedData("smsObjInfo", msgobj.toString());
                            currentform.getClientEngine().setSharedData("smsFlag", "smsFlag");
                            currentform.getClientEngine().openForm(null, JmpUrlConfig.LINK_15016, "登录", 0, "operType=sms", 1);
                        }
                    } else {
                        if(!currentform.getOrginUrl().endsWith(msgobj.getString("strURI"))) {
                            currentform.getClientEngine().openForm(null, msgobj.getString("strURI"), msgobj.getString("strTitle"), 0, msgobj.getString("strAttachedData"), 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
