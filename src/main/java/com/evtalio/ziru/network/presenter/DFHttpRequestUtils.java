/*
 * Sends a CDO request through the form's client engine and turns the XML reply into callback
 * calls. The reply's "cdoReturn" section fills a ReturnData and decides between success and
 * failure. An optional "cdoResponse" section is passed through to onSuccess unchanged.
 */
package com.evtalio.ziru.network.presenter;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.client.result.onTransResult;

public class DFHttpRequestUtils {

    public static void postRequestData(CDO cdo, final DFBasePresenter.IBaseResultCallback iResultCallback, ZiRuForm ziRuForm) {
        // ziRuForm must be non-null, because its engine is fetched before anything is sent; the
        // reply is then handled in onTransResult.
        ziRuForm.getClientEngine().raiseTrans(new onTransResult() {
            @Override
            public void onTransResult(String strResult) {
                CDO cdoResult = CDO.fromXML(strResult);
                if (!cdoResult.isEmpty("cdoReturn")) {
                    CDO cdoReturn = cdoResult.getCDOValue("cdoReturn");
                    ReturnData returnData = new ReturnData();
                    returnData.setnCode(cdoReturn.getIntegerValue("nCode"));
                    returnData.setStrInfo(cdoReturn.getStringValue("strInfo"));
                    returnData.setStrText(cdoReturn.getStringValue("strText"));

                    // Stays null when the reply has no response section, so onSuccess
                    // implementations must accept a null cdoResponse.
                    CDO cdoResponse = null;
                    if (!cdoResult.isEmpty("cdoResponse")) {
                        cdoResponse = cdoResult.getCDOValue("cdoResponse");
                    }

                    if (iResultCallback != null) {
                        // Only code -90000 goes to onFailure, with the reply's strText as the
                        // message; every other code goes to onSuccess with the full ReturnData.
                        if (-90000 == cdoReturn.getIntegerValue("nCode")) {
                            iResultCallback.onFailure(cdoReturn.getStringValue("strText"), null);
                        } else {
                            // An exception thrown by the caller's own onSuccess is caught here and
                            // reported again through onFailure with the generic data-error
                            // message.
                            try {
                                iResultCallback.onSuccess(strResult, cdoResponse, returnData);
                            } catch (Exception e) {
                                e.printStackTrace();
                                iResultCallback.onFailure("数据异常", null);
                            }

                        }
                    }
                } else {
                    // A reply without a "cdoReturn" section is treated as malformed.
                    if (iResultCallback != null) {
                        iResultCallback.onFailure("数据异常", null);
                    }
                }
            }
        }, cdo, ziRuForm);
    }
}
