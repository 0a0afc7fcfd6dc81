/*
 * Runs one camera-based recognition flow at a time: liveness, bank card or ID card, as chosen by
 * the request type. raiseAutoRecognize stores the request in the shared singleton and posts a
 * permission check to the main thread. The check asks for camera access, then storage access, and
 * only then launches the matching scanning activity. The public get...Data methods take a scan
 * result and the activity showing it. They turn the result into view data, upload the captured
 * bytes to serviceUrl, close that activity and send one JSON reply through the stored onSDKResult
 * callback. Because every field belongs to the singleton, a new raiseAutoRecognize call replaces
 * mType, mode and the callback of a request that is still running.
 */
package com.zenrodex.autoshangtang;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.evtalio.ziru.network.client.okhttpclient.ZRParameterList;
import com.evtalio.ziru.network.client.result.onHttpResult;
import com.evtalio.ziru.utils.Logger;
import com.linkface.ocr.bankcard.BankCard;
import com.linkface.ocr.idcard.IDCard;
import com.bellevex.commonlibrary.CommonManager;
import com.bellevex.commonlibrary.uitls.LoadDialogUtils;
import com.zenrodex.autoshangtang.intentcreator.BankIntentCreator;
import com.zenrodex.autoshangtang.intentcreator.IDIntentCreator;
import com.zenrodex.autoshangtang.intentcreator.LiveNessIntentCreator;
import com.zenrodex.autoshangtang.linkface.bankcard.result.LFBankCardResultPresenter;
import com.zenrodex.autoshangtang.linkface.idcard.result.LFIDCardResultPresenter;
import com.zenrodex.autoshangtang.linkface.viewmodel.IDCardViewData;
import com.zenrodex.autoshangtang.linkface.viewmodel.LFBankCardViewData;
import com.zenrodex.autoshangtang.liveness.LivenessPresenter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the permission listener: it is registered with PermissionListenerManager under each
 * request code it asks for, so grant results come back to onRequestPermissionsResult.
 */
public class AutoCreditController implements MyOnRequestPermissionsResult {

    /**
     * The request's integer type is matched against these three values in handleEvent and
     * handRecognizeResult. Any other value launches nothing and sends no reply.
     */
    private static final int AUTO_LIVE_TYPE = 0;
    private static final int AUTO_BANK_TYPE = 1;
    private static final int AUTO_ID_TYPE = 2;
    /**
     * Created on the first getInstance call and reused after that, so the fields below carry one
     * request's state across the whole flow.
     */
    private static AutoCreditController instance = null;
    /**
     * Passed back as the first argument of onSDKForResult, so the caller can match the reply to
     * its request.
     */
    private String mCallbackName;
    private onSDKResult callback;
    private Activity mContext;
    private int mType;
    /**
     * Only the bank card and ID card intents receive this timeout; the liveness intent does not.
     */
    private int scantimeout;
    /**
     * With 1, idCardCallBack emits name, sex, nation, date, address and id. With any other value
     * it emits authority and validity. The value itself is also echoed in the reply.
     */
    private int mode;//1是前身反；0是国徽
    private ZiRuForm ziRuForm;
    private String serviceUrl;

    /**
     * Bound to the main looper, so the permission request in raiseAutoRecognize runs on the UI
     * thread whatever thread the SDK call arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    //返回页面成功的code
    public static final String RESULT_SUCCESS_CODE = "0";

    //返回页面失败――摄像头权限的code
    public static final String RESULT_FAILE_CAMERA_CODE = "0";
    /**
     * strState in a reply is always RESULT_SUCCESS_CODE or RESULT_FAILE_CODE. errorCode is "0",
     * RESULT_FAILE_UPLOAD_CODE or RESULT_FAILE_GETDATA_CODE, as chosen by the three per-type
     * callback builders.
     */
    public static final String RESULT_FAILE_CODE = "1";
    public static final String RESULT_FAILE_TIMEOUT_CODE = "2";
    public static final String RESULT_CANCEL_CODE = "2";
    //返回页面失败——上传失败
    public static final String RESULT_FAILE_UPLOAD_CODE = "3";
    public static final String RESULT_FAILE_INIT_CODE = "1";

    public static final String RESULT_FAILE_GETDATA_CODE = "4";

    public static AutoCreditController getInstance() {
        if (instance == null) {
            instance = new AutoCreditController();
        }
        return instance;
    }

    /**
     * getZRActivity supplies the activity used both for permission requests and for launching the
     * scanning screen. Nothing is launched directly; the posted Runnable starts the
     * camera-then-storage permission chain.
     */
    public void raiseAutoRecognize(ZiRuForm form, String callbackName, onSDKResult callback, String serviceUrl, int type, int time, int mode) {
        this.ziRuForm = form;
        this.callback = callback;
        this.mContext = ziRuForm.getZRActivity();
        this.mCallbackName = callbackName;
        this.mType = type;
        this.scantimeout = time;
        this.mode = mode;
        this.serviceUrl = serviceUrl;
        handler.post(new Runnable() {
            @Override
            public void run() {
                startPermission(Manifest.permission.CAMERA);
            }
        });
    }

    /**
     * Reached only after both camera and storage access are granted, either at once in
     * startPermission or later in onRequestPermissionsResult.
     */
    private void handleEvent() {
        Logger.d("handleEvent" + mType);
        switch (mType) {
            case AutoCreditController.AUTO_LIVE_TYPE:
                startLiveness();
                break;
            case AutoCreditController.AUTO_BANK_TYPE:
                startBankCard();
                break;
            case AutoCreditController.AUTO_ID_TYPE:
                startIdCard(mode);
                break;
        }
    }

    /**
     * The type extra goes to the scanning activity along with the timeout. The activity slides in
     * from the bottom, matching the slide-out in handRecognizeResult.
     */
    private void startBankCard() {
        Intent intent = BankIntentCreator.getBankIntent(mContext, scantimeout);
        intent.putExtra("type", mType);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(R.anim.auto_activity_bottom_in, 0);
    }

    private void startIdCard(int mode) {
        Intent intent = IDIntentCreator.getScanIdCardIntent(mContext, scantimeout, mode);
        intent.putExtra("type", mType);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(R.anim.auto_activity_bottom_in, 0);
    }

    /**
     * Unlike the card flows, this intent carries no type extra and no timeout.
     */
    private void startLiveness() {
        Intent intent = LiveNessIntentCreator.getLiveNessIntent(mContext);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(R.anim.auto_activity_bottom_in, 0);
    }

    /**
     * Walks the chain CAMERA, then WRITE_EXTERNAL_STORAGE, then handleEvent. Example: camera
     * already granted and storage not: the CAMERA call recurses to the storage call, which
     * requests access. When access is granted, onRequestPermissionsResult resumes at handleEvent.
     */
    private void startPermission(String strPermission) {
        if (PermissionManager.getInstance(mContext).getGrantedInfo(strPermission)) {
            if (Manifest.permission.CAMERA.equals(strPermission)) {
                startPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(strPermission)) {
                handleEvent();
            }
        } else {
            // Registers this controller before the request runs, so the listener is in place when
            // the grant result is delivered.
            PermissionListenerManager.getInstance().addPermission(PermissionManager.requestCode.get(strPermission), this);
            PermissionManager.getInstance(mContext).execute(mContext, strPermission, PermissionManager.requestCode.get(strPermission));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.d("onRequestPermissionsResult==========requestCode" + requestCode + "grat=" + grantResults.toString());
        if (requestCode == PermissionManager.requestCode.get(Manifest.permission.CAMERA)) {
            if (grantResults.length > 0) {
                // Permission was granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Permission request was denied.
                    ziRuForm.getClientEngine().info("请开启相机权限");
                }
            }
        } else if (requestCode == PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults.length > 0) {
                // Permission was granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleEvent();
                } else {
                    // Permission request was denied.
                    ziRuForm.getClientEngine().info("请开启手机存储权限");
                }
            }
        }
    }

    /**
     * The liveness entry point. The presenter parses data into an info string, which must be JSON.
     * The JSON then goes to uploadEncryFile together with the raw data and the image. Null data, a
     * presenter failure or unparsable info all go to handRecognizeResult with nulls, which yields
     * the get-data failure reply.
     */
    public void getLinknessData(final byte[] data, final byte[] imagebytes, final Activity activity) {
        if (data != null) {
            LoadDialogUtils.showLoadingDialog(activity);
            final LivenessPresenter livenessPresenter = new LivenessPresenter();
            livenessPresenter.getLivenessData(data, new LivenessPresenter.ResultCallback() {
                @Override
                public void callback(String info) {
                    try {
                        JSONObject response = new JSONObject(info);
                        uploadEncryFile(response, data, imagebytes, activity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handRecognizeResult(null, activity, null);
                    }
                }

                @Override
                public void fail(String info) {
                    Logger.d("onFailure=========" + info);
                    handRecognizeResult(null, activity, null);
                }
            });
        } else {
            handRecognizeResult(null, activity, null);
        }
    }


    /**
     * Uploads the raw liveness bytes as a .protobuf file. It stores the returned "url" into
     * response as "protobuf_url" and then uploads the image. The whole response string goes along
     * as data and later becomes livenessInfo. An empty reply, or one without "url", throws or
     * branches to the null failure path.
     */
    public void uploadEncryFile(final JSONObject response, byte[] bytes, final byte[] imagebytes, final Activity activity) {
        LoadDialogUtils.showLoadingDialog(activity);
        ZRParameterList params = ZRParameterList.create();
        // The file name is the current time in milliseconds, so two uploads in the same
        // millisecond would share a name.
        params.with(System.currentTimeMillis() + ".protobuf", bytes);
        CommonManager.clientEngine2.uploadFile(new onHttpResult() {
            @Override
            public void onHttpResult(int mid, String strResponse) {
                LoadDialogUtils.hideLoadDialog();
                try {
                    if (!TextUtils.isEmpty(strResponse)) {
                        JSONObject result = new JSONObject(strResponse);
                        response.put("protobuf_url", result.getString("url"));
                        uploadImage(imagebytes, response.toString(), activity);
                    } else {
                        handRecognizeResult(null, activity, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handRecognizeResult(null, activity, null);
                }
            }
        }, serviceUrl, params);
    }


    /**
     * The presenter turns the scanned card into LFBankCardViewData. On success that object travels
     * unchanged through uploadImage to bankCardCallBack.
     */
    public void getbankCardData(final BankCard bankCard, final byte[] bytes, final Activity activity) {
        LoadDialogUtils.showLoadingDialog(activity);
        final LFBankCardResultPresenter mCardResultPresenter = new LFBankCardResultPresenter();
        mCardResultPresenter.getCardViewData(bankCard, new LFBankCardResultPresenter.ICardResultCallback() {
            @Override
            public void callback(LFBankCardViewData cardViewData) {
                uploadImage(bytes, cardViewData, activity);
            }

            @Override
            public void fail(String info) {
                handRecognizeResult(null, activity, null);
            }
        });
    }

    /**
     * Same path as the bank card flow, producing IDCardViewData. The fields picked from it later
     * depend on the stored mode.
     */
    public void getIDCardData(final IDCard idCard, final byte[] bytes, final Activity activity) {
        LoadDialogUtils.showLoadingDialog(activity);
        final LFIDCardResultPresenter mCardPresenter = new LFIDCardResultPresenter();
        mCardPresenter.getCardViewData(idCard, new LFIDCardResultPresenter.ICardResultCallback() {
            @Override
            public void callback(IDCardViewData cardViewData) {
                uploadImage(bytes, cardViewData, activity);
            }

            @Override
            public void fail(String info) {
                handRecognizeResult(null, activity, null);
            }
        });
    }

    /**
     * data reaches handRecognizeResult only when the upload returns a non-empty "url". Null bytes,
     * an empty reply, a missing key or a parse error all pass null for both url and data. The
     * caller then sees the get-data failure code, not the upload failure code.
     */
    public void uploadImage(byte[] bytes, final Object data, final Activity activity) {
        LoadDialogUtils.showLoadingDialog(activity);
        if (bytes != null) {
            ZRParameterList params = ZRParameterList.create();
            params.with(System.currentTimeMillis() + ".png", bytes);
            CommonManager.clientEngine2.uploadFile(new onHttpResult() {
                @Override
                public void onHttpResult(int mid, String strResponse) {
                    LoadDialogUtils.hideLoadDialog();
                    String url = null;
                    try {
                        if (!TextUtils.isEmpty(strResponse)) {
                            JSONObject result = new JSONObject(strResponse);
                            url = result.getString("url");
                        }
                        if (TextUtils.isEmpty(url)) {
                            handRecognizeResult(null, activity, null);
                        } else {
                            handRecognizeResult(url, activity, data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handRecognizeResult(null, activity, null);
                    }

                }
            }, serviceUrl, params);
        } else {
            handRecognizeResult(null, activity, null);
        }
    }

    /**
     * Always closes the scanning activity first, with the slide-out animation, before building the
     * reply. The cast of data follows mType: a String for liveness, LFBankCardViewData for bank
     * cards and IDCardViewData for ID cards. Data of another kind for the current mType would
     * throw ClassCastException.
     */
    private void handRecognizeResult(String url, final Activity activity, Object data) {
        LoadDialogUtils.hideLoadDialog();
        activity.finish();
        activity.overridePendingTransition(0, R.anim.auto_activity_bottom_out);
        if (mType == AUTO_LIVE_TYPE) {
            if (data != null) {
                liveNessCallBack(url, (String) data, activity);
            } else {
                liveNessCallBack(url, null, activity);
            }
        } else if (mType == AUTO_BANK_TYPE) {
            if (data != null) {
                bankCardCallBack(url, (LFBankCardViewData) data);
            } else {
                bankCardCallBack(url, null);
            }
        } else if (mType == AUTO_ID_TYPE) {
            if (data != null) {
                idCardCallBack(url, (IDCardViewData) data);
            } else {
                idCardCallBack(url, null);
            }
        }
    }


    /**
     * Example: url "u" and result {"a":1} give responseInfo
     * {"imageurl":"u","livenessInfo":{"a":1}} with strState "0". If result is not valid JSON,
     * livenessInfo is left out, but a non-empty result and url still produce the success code.
     */
    private void liveNessCallBack(String url, String result, Activity activity) {
        JSONObject jb = new JSONObject();
        try {
            if (!TextUtils.isEmpty(url)) {
                jb.put("imageurl", url);
            }
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    jb.put("livenessInfo", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success needs both a non-empty result and a url. A result without a url sends the upload
        // failure with the partial object. Anything else sends the get-data failure with no
        // responseInfo.
        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(url)) {
            callBackToJS(AutoCreditController.RESULT_SUCCESS_CODE, "0", jb);
        } else if (!TextUtils.isEmpty(result) && TextUtils.isEmpty(url)) {
            callBackToJS(AutoCreditController.RESULT_FAILE_CODE, AutoCreditController.RESULT_FAILE_UPLOAD_CODE, jb);
        } else {
            callBackToJS(AutoCreditController.RESULT_FAILE_CODE, AutoCreditController.RESULT_FAILE_GETDATA_CODE, null);
        }
    }

    /**
     * Copies the five card fields under fixed keys. The url and data checks then pick success,
     * upload failure or get-data failure, the same way liveNessCallBack does.
     */
    private void bankCardCallBack(String url, LFBankCardViewData data) {
        JSONObject jb = new JSONObject();
        try {
            if (!TextUtils.isEmpty(url)) {
                jb.put("imageurl", url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data != null) {
            try {
                jb.put("number", data.getNumber());
                jb.put("bankName", data.getBankName());
                jb.put("bankIdentificationNumber", data.getBankIdentificationNumber());
                jb.put("cardName", data.getCardName());
                jb.put("cardType", data.getCardType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (data != null && !TextUtils.isEmpty(url)) {
            callBackToJS(AutoCreditController.RESULT_SUCCESS_CODE, "0", jb);
        } else if (data != null && TextUtils.isEmpty(url)) {
            callBackToJS(AutoCreditController.RESULT_FAILE_CODE, AutoCreditController.RESULT_FAILE_UPLOAD_CODE, jb);
        } else {
            callBackToJS(AutoCreditController.RESULT_FAILE_CODE, AutoCreditController.RESULT_FAILE_GETDATA_CODE, null);
        }
    }

    private void idCardCallBack(String url, IDCardViewData data) {
        JSONObject jb = new JSONObject();
        try {
            if (!TextUtils.isEmpty(url)) {
                jb.put("imageurl", url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (data != null) {
            try {
                // The stored mode from the request decides which side's fields appear. The view
                // data object itself is not checked for which side was scanned.
                if (mode == 1) {
                    jb.put("name", data.getStrName());
                    jb.put("sex", data.getStrSex());
                    jb.put("nation", data.getStrNation());
                    jb.put("date", data.getStrDate());
                    jb.put("address", data.getStrAddress());
                    jb.put("id", data.getStrID());
                } else {
                    jb.put("authority", data.getStrAuthority());
                    jb.put("validity", data.getStrValidity());
                }
                jb.put("mode", mode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (data != null && !TextUtils.isEmpty(url)) {
            callBackToJS(AutoCreditController.RESULT_SUCCESS_CODE, "0", jb);
        } else if (data != null && TextUtils.isEmpty(url)) {
            callBackToJS(AutoCreditController.RESULT_FAILE_CODE, AutoCreditController.RESULT_FAILE_UPLOAD_CODE, jb);
        } else {
            callBackToJS(AutoCreditController.RESULT_FAILE_CODE, AutoCreditController.RESULT_FAILE_GETDATA_CODE, null);
        }
    }


    /**
     * Wraps every outcome in one envelope: strState, errorCode, the request type as a string and
     * an optional responseInfo. Status 200 is sent for failures too, so the caller must read
     * strState. Example, bank card success:
     * {"strState":"0","errorCode":"0","type":"1","responseInfo":{...}}.
     */
    public void callBackToJS(String strState, String errorCode, JSONObject obj) {

        JSONObject jb = new JSONObject();

        try {
            jb.put("strState", strState);
            jb.put("errorCode", errorCode);
            jb.put("type", mType + "");
            if (obj != null) {
                jb.put("responseInfo", obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {

            callback.onSDKForResult(mCallbackName, 200, jb);
        }

    }

    /**
     * Writes bytes to a millisecond-named .png under an "image_auto" folder on external storage,
     * creating the folder if needed. Returns the file, or null after any exception. Both streams
     * are closed in finally whether or not the write succeeded.
     */
    private File createFileWithByte(byte[] bytes) {
        FileOutputStream fstream = null;
        BufferedOutputStream bfstream = null;
        try {
            final String path = Environment.getExternalStorageDirectory().getPath() + "/image_auto";
            File mFile = new File(path);
            if (!mFile.exists()) {
                mFile.mkdirs();
            }
            String shootTime = "" + System.currentTimeMillis();
            File file = new File(mFile, shootTime + ".png");
            // A file already using the same millisecond name is deleted and replaced, not appended
            // to.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fstream = new FileOutputStream(file);
            bfstream = new BufferedOutputStream(fstream);
            bfstream.write(bytes);
            bfstream.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bfstream != null) {
                try {
                    bfstream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }
}
