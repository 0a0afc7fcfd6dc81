/*
 * Declares the callback through which DFHttpRequestUtils.postRequestData reports a parsed reply or
 * a failure message.
 */
package com.bellevex.commonlibrary.presenter;

import com.evtalio.ziru.network.presenter.ReturnData;
import com.cdoframework.cdolib.data.cdo.CDO;

public class DFBasePresenter {



    /**
     * 接口返回结果的回调
     */
    public static interface IBaseResultCallback {
        public void onSuccess(String strText,CDO cdoResponse, ReturnData returnData);
        public void onFailure(String strText, Object objectCache);
    }
}
