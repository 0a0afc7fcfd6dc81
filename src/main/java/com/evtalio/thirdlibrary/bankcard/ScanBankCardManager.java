/*
 * Runs a bank card scan in stages. startScanCard stores the form, the callback and the callback
 * name. A permission chain then asks for camera, then phone state, then storage, one at a time,
 * and starts a camera activity for result only when all three are granted. The instance registers
 * itself as a permission listener and an activity-result listener, so its fields carry state
 * across these asynchronous callbacks. A denied permission or a result without data reports -1
 * with null, and a scan result reports 200 with its fields.
 */
package com.evtalio.thirdlibrary.bankcard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.activityforresult.ActivityForResultManager;
import com.evtalio.ziru.manager.activityforresult.OnActivityForResult;
import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.evtalio.ziru.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBankCardManager implements MyOnRequestPermissionsResult, OnActivityForResult {
    /**
     * Sent to the scan activity as devCode, and also used by BankCardProvider.checkBankcard for
     * its lookups.
     */
    public static String BANK_CARD_CODE = "YOUR_DEV_CODE";

    private Activity context;
    private ZiRuForm ziRuForm;
    private onSDKResult onSDKResult;
    private String strCallbackFunctionName;
    private String canGoBankList;

    /**
     * Must run before any callback arrives, because the callbacks read the fields set here;
     * strCallbackFunctionName is the id passed back with each result.
     */
    public void startScanCard(ZiRuForm form, String strCallbackFunctionName, String canGoBankList, onSDKResult onSDKResult) {
        this.ziRuForm = form;
        this.onSDKResult = onSDKResult;
        this.context = form.getZRActivity();
        this.strCallbackFunctionName = strCallbackFunctionName;
        this.canGoBankList=canGoBankList;

        startPermission();
    }

    private void startIntent() {
        String devCode = BANK_CARD_CODE;
        // The intent is resolved by its action string; the extras below are read by the scan
        // activity, and its result returns under request code 1001.
        Intent intentTack = new Intent("com.evtalio.thirdlibrary.bankcard.ScanCamera");
        intentTack.putExtra("devCode", devCode);
        intentTack.putExtra("CopyrightInfo", "");
        intentTack.putExtra("ReturnAciton", "android.intent.action.MAIN");
        intentTack.putExtra("ResultAciton", "");
        intentTack.putExtra("strCallbackFunctionName", strCallbackFunctionName);
        intentTack.putExtra("canGoBankList",canGoBankList);
        context.startActivityForResult(intentTack, 1001);
        // Registered under the same code 1001, so onActivityResult receives this scan's result.
        ActivityForResultManager.getInstance().addListener(1001, this);

    }

    /**
     * Checks one permission per pass and requests only the first one missing. Each grant callback
     * calls this again, so a user who already granted camera and phone state goes straight to the
     * storage request, and with all three granted startIntent runs.
     */
    private void startPermission() {
        if (!checkPermission(Manifest.permission.CAMERA)) {
            requestPermission(Manifest.permission.CAMERA);
        } else {
            if (!checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                requestPermission(Manifest.permission.READ_PHONE_STATE);
            } else {
                if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    startIntent();
                }
            }
        }
    }

    private boolean checkPermission(String requestPermission) {
        return PermissionManager.getInstance(context).getGrantedInfo(requestPermission);
    }

    private void requestPermission(String requestPermission) {
        // The listener is added under the permission's request code before the request runs, so
        // the matching grant callback is routed back to this instance.
        PermissionListenerManager.getInstance().addPermission(PermissionManager.requestCode.get(requestPermission), this);
        PermissionManager.getInstance(context).execute(context, requestPermission, PermissionManager.requestCode.get(requestPermission));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.d("onRequestPermissionsResult==========requestCode" + requestCode + "grat=" + grantResults.toString());

        // Camera and phone state grants re-enter startPermission to check the next permission,
        // while a storage grant starts the scan directly because storage is last in the chain. An
        // empty grantResults array, as from a cancelled request, reports nothing.
        if (requestCode == PermissionManager.requestCode.get(Manifest.permission.CAMERA)) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPermission();
                } else {
                    ziRuForm.getClientEngine().info("请开启相机权限");
                    onSDKResult.onSDKForResult(strCallbackFunctionName, -1, null);
                }
            }
        } else if (requestCode == PermissionManager.requestCode.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startIntent();
                } else {
                    ziRuForm.getClientEngine().info("请开启手机存储权限");
                    onSDKResult.onSDKForResult(strCallbackFunctionName, -1, null);
                }
            }
        } else if (requestCode == PermissionManager.requestCode.get(Manifest.permission.READ_PHONE_STATE)) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPermission();
                } else {
                    ziRuForm.getClientEngine().info("请开启电话权限");
                    onSDKResult.onSDKForResult(strCallbackFunctionName, -1, null);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            String bankCode=data.getStringExtra("bankCode");
            String bankName=data.getStringExtra("bankName");
            String cardNumber=data.getStringExtra("cardNumber");
            String cardType=data.getStringExtra("cardType");
            // The key is spelled cradName both in the extra read here and in the JSON sent back,
            // so callers must use that spelling.
            String cradName=data.getStringExtra("cradName");
            String photoUrl=data.getStringExtra("photoUrl");
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("bankCode",bankCode);
                jsonObject.put("bankName",bankName);
                jsonObject.put("cardNumber",cardNumber);
                jsonObject.put("cardType",cardType);
                jsonObject.put("cradName",cradName);
                jsonObject.put("photoUrl",photoUrl);
                } catch (JSONException e) {
                e.printStackTrace();
            }
            onSDKResult.onSDKForResult(strCallbackFunctionName,200,jsonObject);
        }else {
            onSDKResult.onSDKForResult(strCallbackFunctionName,-1,null);
        }

    }
}
