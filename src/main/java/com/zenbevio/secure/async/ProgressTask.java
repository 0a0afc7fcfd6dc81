/*
 * Task base class that shows a ProgressDialog while the work runs if a message is set, and
 * dismisses it when the result arrives. The result must be a JSONObject or null: a success code
 * routes it to onSuccess, and any other code or a null result goes to showError, which by default
 * toasts the message. copyParams and putIfNotEmpty help subclasses build request JSON without
 * empty values.
 */
package com.zenbevio.secure.async;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenbevio.secure.request.PayJsonBuilder;
import com.zenbevio.secure.util.ToastUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProgressTask extends BackgroundTask {

    public Context context;
    String message = "";
    private Dialog progressDialog;

    public ProgressTask(Context context) {
        this.context = context;
    }

    public ProgressTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * The int is a string resource id; 0 leaves the message empty, so no dialog is shown.
     */
    public ProgressTask(Context context, int message) {
        this.context = context;
        if (message != 0) {
            this.message = this.context.getString(message);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground must return a JSONObject or null, or this cast throws ClassCastException
        // on the handler thread.
        handleResponse((JSONObject) result);
    }

    protected void handleResponse(JSONObject result) {
        super.onPostExecute(result);
        // Any exception from dismiss is swallowed so that result handling still runs.
        if (progressDialog != null) {
            progressDialog.hide();
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (result != null) {
            String ret_code = result.optString("", "");
            String ret_msg = result.optString("", "");
            // Any of three codes counts as success; every other code, including an empty one, goes
            // to showError.
            if (ResultCode.SUCCESS.code.equals(ret_code) || ResultCode.SUCCESS_API.code.equals(ret_code) || ResultCode.SUCCESS_SEND_SMS.code.equals(ret_code)) {
                onSuccess(result);
            } else {
                showError(result, ret_code, ret_msg);
            }
        } else {
            try {
                JSONObject error = new JSONObject("");
                showError(error, error.optString(""), "");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public abstract void onSuccess(JSONObject result);

    /**
     * Default error handling is a short toast of ret_msg; subclasses override it to suppress or
     * replace the toast.
     */
    public void showError(JSONObject result, String ret_code, String ret_msg) {
        ToastUtils.show(context, (CharSequence) ret_msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If ProgressDialog.show throws, the error is swallowed and progressDialog stays null, so
        // handleResponse skips the dismiss.
        if (!ToastUtils.isEmpty(message)) {
            try {
                progressDialog = ProgressDialog.show(context, "", message);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Copies every key of dataJo into paramsJo as a string, skipping empty values;
     * {"a":"1","b":""} copies only a, and a copied key replaces any existing value.
     */
    protected void copyParams(JSONObject paramsJo, JSONObject dataJo) {
        if (dataJo != null) {
            Iterator<String> it = dataJo.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    putIfNotEmpty(paramsJo, key, dataJo.optString(key, ""));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Null or "" values are skipped rather than stored, so the key stays absent.
     */
    protected void putIfNotEmpty(final JSONObject paramsJo, String key, final String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            paramsJo.put(key, value);
        }
    }

    protected JSONObject systemErrorJson() {
        return PayJsonBuilder.parseJson("" + ResultCode.SYSTEM_ERROR.code + "" + ResultCode.SYSTEM_ERROR.msg + "");
    }


}
