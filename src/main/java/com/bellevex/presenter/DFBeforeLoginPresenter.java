/*
 * Sends the UserService beforeLogin transaction for one login id, with the platform fixed to
 * ANDROID, and reports the outcome through its own ResultCallback.
 */
package com.bellevex.presenter;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.commonlibrary.presenter.DFBasePresenter;
import com.evtalio.ziru.network.presenter.ReturnData;

public class DFBeforeLoginPresenter {
    public void getBeforeLoginData(String strLoginId, final ResultCallback resultCallback, ZiRuForm ziRuForm){
        CDO cdoRequest = new CDO();
        cdoRequest.setStringValue("strServiceName", "UserService");
        cdoRequest.setStringValue("strTransName", "beforeLogin");
        cdoRequest.setStringValue("strLoginId", strLoginId);
        cdoRequest.setStringValue("strPlatform", "ANDROID");

        // DFHttpRequestUtils calls onSuccess only when nCode is 0; the raw response text and the
        // failure cause are dropped when the result is passed on.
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
    /**
     * A null callback is allowed, and both results are then ignored.
     */
    public interface ResultCallback {
        void onSuccess(ReturnData data, CDO cdo);
        void onFailure(String error);
    }
}
