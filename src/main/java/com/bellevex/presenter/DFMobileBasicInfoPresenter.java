/*
 * Performs the APPLogin transaction with device and location details, and on a zero nCode stores
 * the returned user's fields in the client engine and marks the user logged in. The device number
 * comes from saved data or the engine's device code, the position from LocationHelper, and the
 * login id and token from UserInfoManager. UserInfoManager.initUserData runs after the fields are
 * saved, and only then is the caller's callback invoked.
 */
package com.bellevex.presenter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.commonlibrary.UserInfoManager;
import com.bellevex.commonlibrary.presenter.DFBasePresenter;
import com.evtalio.ziru.network.presenter.ReturnData;
import com.bradenia.dafy.c2c.thirdmanager.safedata.HardWareInfoUtils;
import com.evtalio.ziru.manager.LocationHelper;

public class DFMobileBasicInfoPresenter {
    private ZiRuForm ziRuForm;
    private ClientEngine2 clientEngine2;

    public DFMobileBasicInfoPresenter(ZiRuForm form) {
        ziRuForm = form;
        clientEngine2 = form.getClientEngine();
    }

    public void getMobileBasicInfoData(Activity activity, final ResultCallback resultCallback) {
        CDO cdoRequest = new CDO();
        LocationHelper gpsInfoProvider = LocationHelper.getInstance(activity);
        // If an exception is thrown in the try, the values not yet assigned stay empty strings and
        // the request is still sent.
        String strIMEI = "", strLastLoginEquipVersion = "", strLastLoginPosX = "", strLastLoginPosY = "";
        try {
            String saveImei = clientEngine2.loadData("strEquipmentNo");
            // A previously saved equipment number takes priority over a freshly read device code.
            if (!TextUtils.isEmpty(saveImei)) {
                strIMEI = saveImei;
            } else {
                strIMEI = clientEngine2.getDeviceCode();
            }
            strLastLoginEquipVersion = String.valueOf(Build.VERSION.SDK_INT);
            // The location is expected as two parts joined by '-', where the second part becomes X
            // and the first Y; for example "30.5-120.1" gives X=120.1 and Y=30.5. A value that
            // splits into any other number of parts, such as one containing an extra '-', sends 0
            // and 0.
            if (gpsInfoProvider.getLocation() != null && gpsInfoProvider.getLocation().split("-").length == 2) {
                String[] gpss = gpsInfoProvider.getLocation().split("-");
                strLastLoginPosX = gpss[1];
                strLastLoginPosY = gpss[0];
            } else {
                strLastLoginPosX = "0";
                strLastLoginPosY = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设备号
        cdoRequest.setStringValue("strLastLoginEquipId", strIMEI);
        // The same device number goes into both equipment fields.
        cdoRequest.setStringValue("strEquipmentNo", strIMEI);
        cdoRequest.setStringValue("strServiceName", "UserService");
        cdoRequest.setStringValue("strLoginId", UserInfoManager.getstrLoginId());
        cdoRequest.setStringValue("strLastLoginEquip", "android");
        cdoRequest.setStringValue("strLastLoginEquipVersion", strLastLoginEquipVersion);
        // 登录地点经度
        cdoRequest.setStringValue("lLastLoginPosX", strLastLoginPosX);
        // 登录地点纬度
        cdoRequest.setStringValue("lLastLoginPosY", strLastLoginPosY);
        cdoRequest.setStringValue("strBaseStation", HardWareInfoUtils.getJsonGPS(activity));
        // Saved before the request is sent, so it is stored whatever the outcome.
        clientEngine2.saveData("strLastLoginEquip", "android");
        cdoRequest.setStringValue("strPassword", "");
        cdoRequest.setStringValue("strTransName", "APPLogin");
        cdoRequest.setStringValue("strLoginToken", UserInfoManager.getStrLoginToken());

        DFHttpRequestUtils.postRequestData(cdoRequest, new DFBasePresenter.IBaseResultCallback() {
            @Override
            public void onSuccess(String result, CDO cdoResponse, ReturnData retData) {
                // Assumes cdoResponse and its cdoUser are present when nCode is 0.
                if (retData.getnCode() == 0) {
                    CDO cdoUser = cdoResponse.getCDOValue("cdoUser");
                    long lUserId = cdoUser.getLongValue("lId");
                    long lOldCustomerId = cdoUser.getLongValue("lOldCustomerId");
                    String strLoginId = cdoUser.getStringValue("strLoginId");
                    String nProtocolState = cdoUser.getStringValue("nProtocolState");
                    String strName = cdoUser.getStringValue("strName");
                    String strMobile = cdoUser.getStringValue("strMobile");
                    String bIsSalesman = cdoUser.getStringValue("bIsSalesman");
                    String nIsEmployee = cdoUser.getStringValue("nIsEmployee");
                    String bIsConStore = cdoUser.getStringValue("bIsConStore");
                    String nIdentityState = cdoUser.getStringValue("nIdentityState");
                    // The user id is saved as text under two keys and also set as the service host
                    // user id.
                    clientEngine2.saveData("strScreenshotID", lUserId + "");
                    clientEngine2.saveData("lUserId", lUserId + "");
                    clientEngine2.setServiceHostUserId(lUserId + "");
                    clientEngine2.saveData("strLoginId", strLoginId);
                    clientEngine2.saveData("strName", strName);
                    clientEngine2.saveData("strMobile", strMobile);
                    clientEngine2.saveData("nProtocolState", nProtocolState);
                    clientEngine2.saveData("nIdentityState", nIdentityState);
                    clientEngine2.saveData("lOldCustomerId", lOldCustomerId + "");
                    clientEngine2.saveData("bIsSalesman", bIsSalesman);
                    clientEngine2.saveData("nIsEmployee", nIsEmployee);
                    // The city and the GPS flag are written as fixed values, not taken from the
                    // response.
                    clientEngine2.saveData("strCityName", "秦皇岛市");
                    clientEngine2.saveData("strGPSFlag", "true");
                    // The login marker key is built from the user id, so id 42 gives
                    // user_login_flag42.
                    clientEngine2.setSharedData("user_login_flag" + lUserId, "isLogin");
                    clientEngine2.saveData("strLoginToken", cdoResponse.getStringValue("strLoginToken"));
                    // Runs only after every field above has been saved.
                    UserInfoManager.setLoginState("1");
                    UserInfoManager.initUserData();
                }
                // The caller's callback runs on every onSuccess, after the saves above when nCode
                // is 0.
                if (resultCallback != null) {
                    resultCallback.onSuccess(retData, cdoResponse);
                }
            }

            @Override
            public void onFailure(String error, Object dfErrCause) {
                if (resultCallback != null) {
                    resultCallback.onFailure(error);
                }
            }
        }, ziRuForm);

    }

    public interface ResultCallback {
        void onSuccess(ReturnData data, CDO cdo);

        void onFailure(String error);
    }

}
