/*
 * Stand-in for the pay SDK's MobileSecurePayer (a billing service): it takes the order and
 * answers, through the handler, that it was not paid. PAID_ANSWER is for tests alone, which may
 * set it to a paid answer.
 */
package com.evtalio.thirdlibrary.llpay;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

    /** Null means unpaid; tests alone may set a paid answer. */
    public static String PAID_ANSWER = null;

    public boolean payAuth(String order, Handler handler, int what, Activity activity, boolean test) {
        return pay(order, handler, what, activity, test);
    }

    public boolean pay(String order, Handler handler, int what, Activity activity, boolean test) {
        try {
            new JSONObject(order);
        } catch (JSONException e) {
            handler.obtainMessage(what, "{\"ret_code\":\"1004\",\"ret_msg\":\"商户请求参数校验错误\"}").sendToTarget();
            return false;
        }
        handler.obtainMessage(what, PAID_ANSWER != null ? PAID_ANSWER
                : "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付操作\"}").sendToTarget();
        return true;
    }
}
