/*
 * Sends the request that turns the current user's gesture login password off and forwards the
 * outcome to a caller callback. closePwd builds a CDO for the UserLoginService transaction
 * closeUserLoginPwd, holding the user id, password type 1 and gesture type 0. It hands the CDO and
 * the caller's form to DFHttpRequestUtils.postRequestData. It relays success or failure only when
 * the callback is non-null.
 */
package com.evtalio.gesture.present;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.commonlibrary.UserInfoManager;
import com.bellevex.commonlibrary.presenter.DFBasePresenter;
import com.bellevex.commonlibrary.presenter.DFHttpRequestUtils;
import com.evtalio.ziru.network.presenter.ReturnData;

/**
 * 关闭登录手势码
 */
public class CloseGesturePresenter {

    /**
     * Takes DFSetGesturePresenter.ResultCallback, so callers implement that interface, not the
     * ResultCallback declared in this class.
     */
    public void closePwd(final DFSetGesturePresenter.ResultCallback resultCallback, ZiRuForm form) {
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "UserLoginService");
        cdo.setStringValue("strTransName", "closeUserLoginPwd");
        // Long.parseLong throws NumberFormatException when the stored user id is null or not a
        // plain decimal number, so nothing is posted in that case.
        cdo.setLongValue("lUserId", Long.parseLong(UserInfoManager.getPerlUserId()));
        cdo.setIntegerValue("nPwdType", 1);
        // Same field that DFSetGesturePresenter sets to 1; 0 here marks gesture login as switched
        // off.
        cdo.setIntegerValue("nGesturePasswordType", 0); // 0关闭手势密码 1打开手势密码

        DFHttpRequestUtils.postRequestData(cdo, new DFBasePresenter.IBaseResultCallback() {
            @Override
            public void onSuccess(String response, CDO data, ReturnData returnData) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(returnData, data);
                }
            }

            @Override
            public void onFailure(String message, Object object) {
                if (resultCallback != null) {
                    resultCallback.onFailure(message);
                }
            }
        }, form);


    }

    public interface ResultCallback {
        void onSuccess(ReturnData returnData, CDO result);

        void onFailure(String msg);
    }
}
