/*
 * Asynchronous request that looks up agreements for a bank code and the pay request held in a
 * PayInfo. doInBackground builds a request JSON and hands it to PayJsonBuilder.buildRequest;
 * whatever that returns becomes the task result. ProgressTask then routes a successful result to
 * onSuccess, which turns the agreement_list array into AgreementInfo objects and passes them to
 * the subclass through onAgreementsLoaded. Failure codes reach the empty showError override, so
 * they produce neither a toast nor a callback.
 */
package com.zenbevio.secure.async;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenbevio.secure.constant.PayChannel;
import com.zenbevio.secure.model.AgreementInfo;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayRequest;
import com.zenbevio.secure.request.PayJsonBuilder;
import com.zenbevio.secure.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AgreementQueryTask extends ProgressTask {

    private PayInfo payInfo;
    private String bankCode;
    private boolean flagPayProduct = true;

    /**
     * bankCode and flagPayProduct are fixed at construction and read only when the background work
     * runs.
     */
    public AgreementQueryTask(Context context, String message, PayInfo info, String bankCode, boolean flagPayProduct) {
        super(context, message);
        payInfo = info;
        this.bankCode = bankCode;
        this.flagPayProduct = flagPayProduct;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params must be a real String[] passed as the whole varargs array, for example
        // execute(new String[0]); a call such as execute("x") builds an Object[] and this cast
        // throws ClassCastException.
        return buildRequest((String[]) params);
    }

    protected JSONObject buildRequest(String... params) {
        JSONObject os = null;
        // With no PayInfo or no PayRequest the result is null, which ProgressTask.handleResponse
        // treats as a failure instead of calling onSuccess.
        if (payInfo != null) {
            PayRequest payRequest = payInfo.getPayRequest();
            if (payRequest != null) {
                JSONObject paramsJo = new JSONObject();
                try {
                    paramsJo.put("api_version", "1.0");
                    paramsJo.put("bank_code", bankCode);
                    // pay_product must be non-null, or equals throws. "6" selects the repayment
                    // channel, "7" the fund channel with flag_pay_product "7", and any other value
                    // the phone channel; for example "3" gives the phone channel code and
                    // flag_pay_product "3".
                    if (payRequest.pay_product.equals("6")) {
                        paramsJo.put("prod_id", PayChannel.PAY_CHNL_REPAYMENT.getCode());
                        paramsJo.put("flag_pay_product", flagPayProduct ? "" : "");
                    } else if (payRequest.pay_product.equals("7")) {
                        paramsJo.put("prod_id", PayChannel.PAY_CHNL_FUND.getCode());
                        paramsJo.put("flag_pay_product", payRequest.pay_product);
                    } else {
                        paramsJo.put("flag_pay_product", payRequest.pay_product);
                        paramsJo.put("prod_id", PayChannel.PHONE_CHNL.getCode());
                    }
                    paramsJo.put("", "3.2.1");
                    // Hyphens are stripped from the machine id, so "ab-cd-12" is sent as "abcd12".
                    paramsJo.put("machine_id", DeviceInfo.getInstance(context).getMachineId().replaceAll("-", ""));
                    paramsJo.put("transcode", "8003");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                os = PayJsonBuilder.buildRequest(context, paramsJo, payRequest, null);
            }
        }
        return os;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // A result without agreement_list still calls onAgreementsLoaded, with an empty list.
        if (result != null) {
            List<AgreementInfo> infos = new ArrayList<AgreementInfo>();
            if (infos != null) {
                JSONArray ja = result.optJSONArray("agreement_list");
                if (ja != null) {
                    JSONObject agreementJo = null;
                    // One AgreementInfo is added per array element, so the list is as long as the
                    // array; a missing title or url becomes "".
                    for (int i = 0, j = ja.length(); i < j; i++) {
                        try {
                            agreementJo = ja.getJSONObject(i);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        AgreementInfo ai = new AgreementInfo();
                        if (agreementJo != null) {
                            ai.title = agreementJo.optString("agreement_title", "");
                            ai.url = agreementJo.optString("agreement_url", "");
                        }
                        infos.add(ai);
                    }
                }
            }
            onAgreementsLoaded(infos);
        }
    }

    public abstract void onAgreementsLoaded(List<AgreementInfo> list);

    /**
     * Overridden with an empty body, so error codes skip ProgressTask's toast and
     * onAgreementsLoaded is not called.
     */
    @Override
    public void showError(JSONObject result, String ret_code, String ret_msg) {
    }
}
