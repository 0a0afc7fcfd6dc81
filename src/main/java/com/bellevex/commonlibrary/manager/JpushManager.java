/*
 * Opens the page of a push notification saved under the client engine's "notification" key, then
 * clears that record. The page opens for everyone when Audience is "all"; otherwise it opens only
 * for a logged-in user whose id equals lUserId. The method returns true when nothing opened.
 */
package com.bellevex.commonlibrary.manager;

import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.commonlibrary.UserInfoManager;

import org.json.JSONObject;

public class JpushManager {

    /**
     * @return true when the notification opened nothing
     */
    public static boolean handADJpushEvent(ZiRuForm formParent, String content) {
        // Stays true on any exception, such as a missing key, so the caller is told that nothing
        // opened.
        boolean flag = true;
        try {
            String message = formParent.getClientEngine().loadData("notification");
            JSONObject mJsonObject = new JSONObject(message);
            String strURI = mJsonObject.getString("strURI");
            strURI = "file://" + strURI;
            String strlUserId = mJsonObject.getString("lUserId");
            String strTitle = mJsonObject.getString("strTitle");
            String strAttachedData = mJsonObject.getString("strAttachedData");
            String mAudience = "";
            if (!mJsonObject.isNull("Audience")) {
                mAudience = mJsonObject.getString("Audience");
            }
            if ("all".equals(mAudience)) {
                flag = formParent.getClientEngine().openForm(formParent, strURI, strTitle, 2, strAttachedData, 1) == null;
            } else {
                if ("1".equals(UserInfoManager.getLoginState()) && strlUserId.equals(UserInfoManager.getPerlUserId() + "")) {
                    flag = formParent.getClientEngine().openForm(formParent, strURI, strTitle, 2, strAttachedData, 1) == null;
                } else {
                    flag = true;
                }
            }
            // The record is cleared both here and in the catch block, so the same notification is
            // not handled twice.
            formParent.getClientEngine().saveData("notification", "");
        } catch (Exception e) {
            e.printStackTrace();
            //存储数据
            formParent.getClientEngine().saveData("notification", "");
        }
        return flag;
    }
}
