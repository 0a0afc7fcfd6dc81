/*
 * Exposes gesture-password operations as SDK methods for the form engine. Opening, setting,
 * closing and modifying a gesture each open a form by link and attach the caller's onSDKResult as
 * that form's result handler, so the opened form reports the outcome. verificationGesture reads a
 * type from JSON params and, for type "1", asks the server whether a gesture is enabled. If one
 * is, formalVerifyGesturePassword skips the prompt when a stored verification time is under 24
 * hours old. Direct results use code 200 for pass and 400 for failure.
 */
package com.evtalio.gesture;

import android.text.TextUtils;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.gesture.present.DFOpenGpPresenter;
import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.commonlibrary.CommonManager;
import com.evtalio.ziru.network.presenter.ReturnData;
import com.bellevex.commonlibrary.presenter.urlconfig.JmpUrlConfig;
import com.bellevex.commonlibrary.uitls.LoadDialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GesturePwdProvider extends SDKMethodProvider {

    /**
     * 检查手势密码是否开启，开启就需要验证
     * @param callback
     * @param params
     * @param form
     * @param eventID
     */
    public void checkGestruePwd(String eventID, ZiRuForm form, String params, onSDKResult callback) {
        // setFormResult passes the callback on, so the opened verification form, not this method,
        // delivers the result.
        ZiRuForm ziRuForm = form.getClientEngine().openForm(form, JmpUrlConfig.LINK_20009, "", 0, "", 3);
        ziRuForm.setFormResult(callback);
    }

    /**验证用
     * @param callback
     * @param params
     * @param form
     * @param eventID
     */
    public void verificationGesture(String eventID, ZiRuForm form, String params, onSDKResult callback) {

        try {
            JSONObject jsonObject = new JSONObject(params);
            // getString throws JSONException when "type" is absent or params is not valid JSON;
            // the catch below only prints the trace, so the callback is not invoked in that case.
            String strType = jsonObject.getString("type");
            // Only type "1" triggers the server check; any other value reports 200 at once.
            if ("1".equals(strType)) {
                // The loading dialog is hidden in both the success and the failure branch.
                LoadDialogUtils.showLoadingDialog(form.getZRActivity());

                DFOpenGpPresenter present = new DFOpenGpPresenter();

                present.getVertifyGpData(new DFOpenGpPresenter.ResultCallback() {
                    @Override
                    public void onSuccess(ReturnData returnData, CDO cdoResult) {
                        LoadDialogUtils.hideLoadDialog();
                        // Both a zero nCode and a cdoUserLogin entry are required; otherwise the
                        // result is 400.
                        if (returnData.getnCode() == 0 && cdoResult.exists("cdoUserLogin")) {
                            int nGesturePasswordType = cdoResult.getCDOValue("cdoUserLogin").getIntegerValue("nGesturePasswordType");
                            // A type of 0 reports 200 without prompting; any other value goes on
                            // to the time-window check.
                            if (nGesturePasswordType == 0) {
                                callback.onSDKForResult(eventID, 200, null);
                            } else {
                                formalVerifyGesturePassword(eventID, form, params, callback);
                            }
                        } else {
                            callback.onSDKForResult(eventID, 400, null);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        LoadDialogUtils.hideLoadDialog();
                        callback.onSDKForResult(eventID, 400, null);
                    }
                }, form);
            } else {
                callback.onSDKForResult(eventID, 200, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void formalVerifyGesturePassword(String eventID, ZiRuForm form, String params, onSDKResult callback) {

        // The stored value is read as epoch milliseconds of the last verification.
        String clientLoadData = CommonManager.clientEngine2.loadData("__VerifyGesturePasswordTime");

        if (!TextUtils.isEmpty(clientLoadData)) {
            // Long.parseLong throws NumberFormatException on non-numeric text. Example: a value 30
            // hours old gives 108,000,000 ms, then 108,000 s, 1,800 min and 30 h, which is not
            // under 24, so the user is prompted. Integer division truncates, so 23 h 59 min counts
            // as 23 and passes.
            long time = System.currentTimeMillis() - Long.parseLong(clientLoadData);
            long seconds = time / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            if (hours < 24) {
                //验证完成
                callback.onSDKForResult(eventID, 200, null);
                return;
            }
        }

        // An empty stored value or one that is 24 hours old or more opens the verification form.
        checkGestruePwd(eventID, form, params, callback);

    }


    /**
     * 设置手势密码
     *
     * @param eventID  eventID
     * @param form     form
     * @param params   params
     * @param callBack 回调
     */

    public void setGesture(String eventID, ZiRuForm form, String params, onSDKResult callBack) {
        // Opens link 20011 and hands the result back through callBack.
        ZiRuForm ziRuForm = form.getClientEngine().openForm(form, JmpUrlConfig.LINK_20011, "", 0, "", 3);
        ziRuForm.setFormResult(callBack);
    }

    /**
     * 关闭手势密码
     * @param callback
     * @param params
     * @param form
     * @param eventID
     */
    public void closeGestruePwd(String eventID, ZiRuForm form, String params, onSDKResult callback) {
        ZiRuForm ziRuForm = form.getClientEngine().openForm(form, JmpUrlConfig.LINK_20010, "", 0, "", 3);
        ziRuForm.setFormResult(callback);
    }

    /**
     * 修改手势密码
     *
     * @param eventID  eventID
     * @param form     form
     * @param params   params
     * @param callBack 回调
     */
    public void modifyGesture(String eventID, ZiRuForm form, String params, onSDKResult callBack) {
        // Uses the same link as closeGestruePwd and differs only in the fifth openForm argument,
        // "2" instead of empty.
        ZiRuForm ziRuForm = form.getClientEngine().openForm(form, JmpUrlConfig.LINK_20010, "", 0, "2", 3);
        ziRuForm.setFormResult(callBack);
    }


}
