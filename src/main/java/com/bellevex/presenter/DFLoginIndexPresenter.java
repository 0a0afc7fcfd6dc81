/*
 * Requests the current user's login info (UserLoginService getUserLoginInfo with nPwdType 1) for
 * the user id held in the engine's shared data, and relays the outcome to its own ResultCallback.
 */
package com.bellevex.presenter;

import android.text.TextUtils;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.commonlibrary.presenter.DFBasePresenter;
import com.evtalio.ziru.network.presenter.ReturnData;

public class DFLoginIndexPresenter {
    private ClientEngine2 clientEngine2;
    private ZiRuForm ziRuForm;

    /**
     * The form must already have its client engine, since the engine is captured here and used on
     * each request.
     */
    public DFLoginIndexPresenter(ZiRuForm form) {
        ziRuForm = form;
        clientEngine2 = form.getClientEngine();
    }

    public void getLoginIndexData(final ResultCallback resultCallback) {
        CDO cdoRequest = new CDO();
        cdoRequest.setStringValue("strServiceName", "UserLoginService");
        cdoRequest.setStringValue("strTransName", "getUserLoginInfo");
        cdoRequest.setIntegerValue("nPwdType", 1);
        String lUserId=clientEngine2.getSharedData("lUserId");
        // With no stored id the request carries user id 0; a stored value that is not a number
        // makes parseLong throw before anything is sent.
        if(TextUtils.isEmpty(lUserId)){
            cdoRequest.setLongValue("lUserId", 0L);
        }else {
            cdoRequest.setLongValue("lUserId", Long.parseLong(lUserId));
        }


        // Only the ReturnData and the response CDO are passed on, and a failure passes just the
        // message text.
        DFHttpRequestUtils.postRequestData(cdoRequest, new DFBasePresenter.IBaseResultCallback() {
            @Override
            public void onSuccess(String result, CDO cdoResponse, ReturnData retData) {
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
