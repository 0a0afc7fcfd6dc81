/*
 * Declares the callback through which DFHttpRequestUtils reports either a parsed transaction reply
 * or a failure message.
 */
package com.evtalio.ziru.network.presenter;

import com.cdoframework.cdolib.data.cdo.CDO;

public class DFBasePresenter {

    public interface IBaseResultCallback {
        void onSuccess(String strResult, CDO cdoResponse, ReturnData returnData);

        void onFailure(String strErrorMessage, Object throwable);
    }
}
