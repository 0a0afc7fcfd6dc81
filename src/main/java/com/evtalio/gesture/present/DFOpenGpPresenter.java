/*
 * Asks UserLoginService for the user's login information through the getUserLoginInfo transaction
 * with password type 1, then relays the result. Unlike the other gesture requests it sends no user
 * id and no password. The adapter passed to DFHttpRequestUtils.postRequestData drops the raw
 * response string and the failure object. It passes on only ReturnData with the result CDO, or the
 * message.
 */
package com.evtalio.gesture.present;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.commonlibrary.presenter.DFBasePresenter;
import com.bellevex.commonlibrary.presenter.DFHttpRequestUtils;
import com.evtalio.ziru.network.presenter.ReturnData;

/**
 * 开启手势
 */
public class DFOpenGpPresenter {

    /**
     * A null callback is allowed; both outcomes are then dropped without notice.
     */
    public void getVertifyGpData(final ResultCallback resultCallback, ZiRuForm form) {
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "UserLoginService");
        cdo.setStringValue("strTransName", "getUserLoginInfo");
        cdo.setIntegerValue("nPwdType", 1);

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
