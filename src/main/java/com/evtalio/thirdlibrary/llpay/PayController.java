/*
 * Starts a payment from a JSON parameter string and reports the outcome to an onSDKResult callback
 * under the stored callback name. startPay parses the string with checkParams and picks the route
 * with getPayType. For type "1" it builds a PayOrder from the parameters; for type "2" it passes
 * the decoded strAndroidMessage text. Either way the work goes to a MobileSecurePayer. Rejected
 * input is answered at once with status 400. mHandler is handed to the payer with what value 1 and
 * turns a message's string into a status-200 result.
 */
package com.evtalio.thirdlibrary.llpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入口
 */

public class PayController {
    private static final String TAG = "PayController";
    private onSDKResult onSDKResult;
    private Activity activity;
    private String strCallbackFunctionName;
    private static final String AUTH_PAY = "1";
    private static final String STAND_PAY = "2";
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the PayController. That thread must have a Looper, such as the UI thread. msg.obj
     * is cast to String, so a message with what 1 must carry the reply text.
     */
    private Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            String strRet = (String) msg.obj;
            switch (msg.what) {
                case 1: {
                    JSONObject objContent = BaseHelper.string2JSON(strRet);
                    String retCode = objContent.optString("ret_code");
                    String retMsg = objContent.optString("ret_msg");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("returnCode", retCode);
                        jsonObject.put("retText", retMsg);
                        // Maps ret_code to retCode: "0000" gives "0", "2008" gives "2", and
                        // anything else gives "1". That includes the empty string optString
                        // returns when the key is absent. For example, ret_code "1004" yields
                        // retCode "1", with returnCode "1004" kept alongside. Every branch reports
                        // status 200.
                        if ("0000".equals(retCode)) {
                            jsonObject.put("retCode", "0");
                            onSDKResult.onSDKForResult(strCallbackFunctionName, 200, jsonObject);
                        } else if ("2008".equals(retCode)) {
                            jsonObject.put("retCode", "2");
                            onSDKResult.onSDKForResult(strCallbackFunctionName, 200, jsonObject);
                        } else {
                            jsonObject.put("retCode", "1");
                            onSDKResult.onSDKForResult(strCallbackFunctionName, 200, jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                default:
                    break;
            }
        }
    };
    /**
     * Stores the activity, callback name and callback that the handler and startPay use later.
     * Nothing is paid until startPay is called.
     */
    public PayController(Activity activity, String strCallbackFunctionName, onSDKResult onSDKResult) {
        this.activity = activity;
        this.strCallbackFunctionName = strCallbackFunctionName;
        this.onSDKResult = onSDKResult;
    }

    /**
     * Copies order fields one by one with getString, which throws when a key is missing or null.
     * The exception is only logged. The order is then returned with the fields before the failing
     * key set and the rest left as PayOrder's defaults. The signature is read from the signAndroid
     * key, and the eight user_info/frms values are folded into one risk item string.
     */
    private PayOrder constructPreCardPayOrder(JSONObject jsonParams) {
        PayOrder mPayOrder = new PayOrder();
        try {
            mPayOrder.setBusi_partner(jsonParams.getString("busi_partner"));
            mPayOrder.setNo_order(jsonParams.getString("no_order"));
            mPayOrder.setDt_order(jsonParams.getString("dt_order"));
            mPayOrder.setName_goods(jsonParams.getString("name_goods"));
            mPayOrder.setNotify_url(jsonParams.getString("notify_url"));
            mPayOrder.setSign_type(jsonParams.getString("sign_type"));
            mPayOrder.setValid_order(jsonParams.getString("valid_order"));
            mPayOrder.setUser_id(jsonParams.getString("user_id"));
            mPayOrder.setId_no(jsonParams.getString("id_no"));
            mPayOrder.setAcct_name(jsonParams.getString("acct_name"));
            mPayOrder.setMoney_order(jsonParams.getString("money_order"));
            mPayOrder.setCard_no(jsonParams.getString("card_no"));
            mPayOrder.setNo_agree(jsonParams.getString("no_agree"));
            mPayOrder.setRisk_item(FastJson.getFastJson(jsonParams.getString("user_info_dt_register"), jsonParams.getString("frms_ware_category"), jsonParams.getString("user_info_bind_phone"), jsonParams.getString("user_info_mercht_userno"), jsonParams.getString("user_info_full_name"), jsonParams.getString("user_info_id_no"), jsonParams.getString("user_info_identify_state"), jsonParams.getString("user_info_identify_type")));
            mPayOrder.setOid_partner(jsonParams.getString("oid_partner"));
            mPayOrder.setSign(jsonParams.getString("signAndroid"));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return mPayOrder;
    }

    private String constructRiskItem(String user_info_dt_register, String frms_ware_category, String user_info_bind_phone, String user_info_mercht_userno, String user_info_full_name, String user_info_id_no, String user_info_identify_state, String user_info_identify_type) {
        JSONObject mRiskItem = new JSONObject();
        try {
            mRiskItem.put("user_info_bind_phone", user_info_bind_phone);
            mRiskItem.put("user_info_dt_register", user_info_dt_register);
            mRiskItem.put("frms_ware_category", frms_ware_category);
            mRiskItem.put("user_info_mercht_userno", user_info_mercht_userno);
            mRiskItem.put("user_info_full_name", user_info_full_name);
            mRiskItem.put("user_info_id_no", user_info_id_no);
            mRiskItem.put("user_info_identify_state", user_info_identify_state);
            mRiskItem.put("user_info_identify_type", user_info_identify_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRiskItem.toString();
    }

    /**
     * Returns AUTH_PAY when nPayType is absent, and the trimmed value when it is present and
     * non-empty, so " 2 " becomes "2". It returns null for a null object or an empty value, which
     * startPay then rejects with 400.
     */
    private String getPayType(JSONObject params) {
        String payType = null;
        if (params != null) {
            try {
                if (params.has("nPayType")) {
                    String value = params.getString("nPayType");
                    if (!TextUtils.isEmpty(value)) {
                        payType = value.trim();
                    }
                } else {
                    payType = AUTH_PAY;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return payType;
    }

    /**
     * Returns the parsed object. If the string is null, empty or not a JSON object, it sends
     * status 400 with a null payload and returns null.
     */
    private JSONObject checkParams(String params) {
        JSONObject jsonParam = null;
        if (TextUtils.isEmpty(params)) {
            onSDKResult.onSDKForResult(strCallbackFunctionName, 400, null);
        } else {
            try {
                jsonParam = new JSONObject(params);
            } catch (JSONException e) {
                onSDKResult.onSDKForResult(strCallbackFunctionName, 400, null);
            }
        }
        return jsonParam;
    }

    /**
     * Returns what the payer call returns, or false when input is rejected. The payment result
     * itself is reported through mHandler's callback, not through this value.
     */
    public boolean startPay(String params) {
        boolean payStatus = false;
        JSONObject jsonParams = checkParams(params);
        if (jsonParams == null) {
            // checkParams has answered 400.
            return false;
        }
        String payType = getPayType(jsonParams);
        if (AUTH_PAY.equals(payType)) {
            MobileSecurePayer msp = new MobileSecurePayer();
            PayOrder mPayOrder = constructPreCardPayOrder(jsonParams);
            String strOrder = BaseHelper.toJSONString(mPayOrder);
            // The order is serialized by BaseHelper.toJSONString and passed along with mHandler
            // and what value 1, the only case mHandler handles.
            payStatus = msp.payAuth(strOrder, mHandler, 1, activity, false);
        } else if (STAND_PAY.equals(payType)) {
			try {
				MobileSecurePayer msp = new MobileSecurePayer();
				// A missing strAndroidMessage key throws JSONException, which is reported as
				// status 400. The text built from Base64.decode goes to pay as is, without a
				// PayOrder.
				String msg = jsonParams.getString("strAndroidMessage");
				String content = new String(Base64.decode(msg));
				payStatus = msp.pay(content, mHandler, 1, activity, false);
			} catch (JSONException e) {
				onSDKResult.onSDKForResult(strCallbackFunctionName, 400, null);
			}
		} else {
            // Any other pay type, including the null that getPayType returns for an empty value,
            // is rejected with status 400.
            onSDKResult.onSDKForResult(strCallbackFunctionName, 400, null);
        }
        return payStatus;
    }
}
