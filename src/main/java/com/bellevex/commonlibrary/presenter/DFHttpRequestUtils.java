/*
 * Sends a CDO request through the current form's client engine and turns the XML reply into calls
 * on an IBaseResultCallback. Before the request is raised, the shared user id is set on it as
 * lUserId.
 */
package com.bellevex.commonlibrary.presenter;

import com.evtalio.ziru.network.presenter.ReturnData;
import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.network.client.result.onTransResult;
import com.bellevex.commonlibrary.UserInfoManager;

public class DFHttpRequestUtils {

    /**
     * 所有的交易回调处理
     */
    public static void postRequestData(CDO cdoRequest, DFBasePresenter.IBaseResultCallback baseResultCallback, ZiRuForm currentform) {   //公共入参
        cdoRequest.setLongValue("lUserId", UserInfoManager.getSharelUserId());
        currentform.getClientEngine().raiseTrans(new onTransResult() {
            @Override
            public void onTransResult(String s) {
                CDO responseData = CDO.fromXML(s);
                // A reply without cdoReturn counts as a data error and goes to onFailure with a
                // fixed message.
                if(!responseData.isEmpty("cdoReturn")) {
                    CDO cdoReturn = responseData.getCDOValue("cdoReturn");
                    // 构造统一返回对象
                    ReturnData returnData = new ReturnData();
                    returnData.setnCode(cdoReturn.getIntegerValue("nCode"));
                    returnData.setStrInfo(cdoReturn.getStringValue("strInfo"));
                    returnData.setStrText(cdoReturn.getStringValue("strText"));
                    CDO cdoResponse = null;
                    // cdoResponse stays null when the reply has no cdoResponse node, so onSuccess
                    // must accept a null.
                    if (!responseData.isEmpty("cdoResponse")) {
                        cdoResponse = responseData.getCDOValue("cdoResponse");
                    }
                    // With a null callback, the reply is parsed and then dropped.
                    if (baseResultCallback != null) {
                         /*对登录过期返回的错误码做判断*/
                        if (-90000 == cdoReturn.getIntegerValue("nCode")) {
                            baseResultCallback.onFailure(cdoReturn.getStringValue("strText"), null);
                        }else{
                            baseResultCallback.onSuccess(s,cdoResponse, returnData);
                        }
                    }
                } else{
                    if (baseResultCallback != null) {
                        baseResultCallback.onFailure("数据异常", null);

                    }
                }
            }
        }, cdoRequest,currentform);
    }
}
