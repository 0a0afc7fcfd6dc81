/*
 * Raises a transaction through the form's client engine and turns the XML reply into a single
 * callback. The reply is parsed as a CDO, and the cdoReturn code and texts are read into
 * ReturnData. onSuccess is called when nCode is 0 and onFailure otherwise.
 */
package com.bellevex.presenter;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.client.result.onTransResult;
import com.bellevex.commonlibrary.presenter.DFBasePresenter;
import com.evtalio.ziru.network.presenter.ReturnData;

public class DFHttpRequestUtils {
    public static void postRequestData(CDO cdoRequest, final DFBasePresenter.IBaseResultCallback baseResultCallback, ZiRuForm ziRuForm){
        ziRuForm.getClientEngine().raiseTrans(new onTransResult() {
            @Override
            public void onTransResult(String s) {
                try {
                    CDO cdo = CDO.fromXML(s);
                    // A reply without cdoReturn counts as a failure, with a fixed message and no
                    // cause.
                    if (!cdo.isEmpty("cdoReturn")) {
                        CDO cdoReturn = cdo.getCDOValue("cdoReturn");
                        ReturnData ret = new ReturnData();
                        ret.setnCode(cdoReturn.getIntegerValue("nCode"));
                        ret.setStrInfo(cdoReturn.getStringValue("strInfo"));
                        ret.setStrText(cdoReturn.getStringValue("strText"));

                        CDO cdoResponse = null;
                        // cdoResponse is optional and stays null when absent, even on success.
                        if (!cdo.isEmpty("cdoResponse")) {
                            cdoResponse = cdo.getCDOValue("cdoResponse");
                        }
                        if (ret.getnCode() == 0) {
                            baseResultCallback.onSuccess(s, cdoResponse, ret);
                        } else {
                            // On a non-zero nCode, the server's message text goes out as the error
                            // and cdoResponse as the cause.
                            baseResultCallback.onFailure(ret.getStrText(), cdoResponse);
                        }
                    } else {
                        if (baseResultCallback != null) {
                            baseResultCallback.onFailure("数据异常", null);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (baseResultCallback != null) {
                        baseResultCallback.onFailure("数据解析异常", null);
                    }
                }
            }
        },cdoRequest, ziRuForm);
    }
}
