/*
 * Answers a location request for the SDK layer. It first makes sure coarse and then fine location
 * permission are granted, asking the system for whichever is missing, and only then starts a
 * location fix. Two sources race for the answer: the listener from LocationManagerUtils, and a
 * timer that reads LocationService after one second. A shared static flag lets only the first of
 * them report. Results go back through the stored onSDKResult, either as code 200 with a JSON
 * object or as 400 with null when a permission is refused or no location is known; a second entry
 * point opens the merchant map form.
 */
package com.evtalio.thirdlibrary.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.evtalio.thirdlibrary.location.service.LocationService;
import com.evtalio.ziru.clientengine.enginemanager.sdk.SDKMethodProvider;
import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度定位
 */

public class BaiDuLocationProvider extends SDKMethodProvider implements MyOnRequestPermissionsResult {

    /**
     * Bound to the main looper, so answers from the timer thread and from the location listener
     * both reach onSDKResult on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static, so one flag is shared by every provider instance; it becomes true once a result for
     * the current request has been posted.
     */
    private static boolean flag_location = false;

    /**
     * Request code, form and callback are kept in fields because the permission result and the
     * location answers arrive later, outside getLocationMessage.
     */
    private String requestCode;

    private ZiRuForm mZiRuForm;

    private onSDKResult onSDKResult;

    /**
     * 入口
     *
     * @param requestCode
     * @param form
     * @param timeout
     * @param onSDKResult
     */
    public void getLocationMessage(String requestCode, ZiRuForm form, String timeout, onSDKResult onSDKResult) {
        this.onSDKResult = onSDKResult;
        this.requestCode = requestCode;
        this.mZiRuForm = form;
        // Starts the permission chain; when both permissions are already granted, this reaches
        // getLocation before the lines below run.
        startPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        try {
            // Clears the flag so the listener or the timer of this request may answer again.
            flag_location = false;
            // The timeout is only checked to be a number; a NumberFormatException is printed and
            // the request already started goes on.
            Long.parseLong(timeout);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            onSDKResult.onSDKForResult(requestCode, 400, null);
        }
    }

    private void startPermission(String strPermission) {
        // Checks one permission at a time, coarse first and then fine; only a granted fine
        // permission starts the location fix.
        if (PermissionManager.getInstance(mZiRuForm.getZRActivity()).getGrantedInfo(strPermission)) {
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(strPermission)) {
                startPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(strPermission)) {
                getLocation();
            }
        } else {
            // Registers this provider under the permission's request code so
            // onRequestPermissionsResult receives the system's answer, then shows the request.
            PermissionListenerManager.getInstance().addPermission(PermissionManager.requestCode.get(strPermission), this);
            PermissionManager.getInstance(mZiRuForm.getZRActivity()).execute(mZiRuForm.getZRActivity(), strPermission, PermissionManager.requestCode.get(strPermission));
        }
    }


    private void getLocation() {
        // First source: the shared location client, which calls back with its first non-null fix
        // and then stops itself.
        LocationManagerUtils.getLocationCity(mZiRuForm.getZRActivity(), new LocationManagerUtils.onMyLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                backupLocationMessage(requestCode, location);
            }
        });

        // Second source: after 1000 ms the timer reads the service's location, which may be null
        // and then yields a 400. It also tears down the shared client so the listener above cannot
        // answer later.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BDLocation location = LocationService.getServiceLocation(mZiRuForm.getClientEngine());
                backupLocationMessage(requestCode, location);
                LocationManagerUtils.removeLocationService();
            }
        }, 1000);
    }


    /**
     * The flag is set here, before the answer is posted to the main thread, so only the first of
     * the listener and the timer answers.
     */
    private synchronized void backupLocationMessage(final String strCallbackFunctionName, final BDLocation location) {
        if (!flag_location) {
            flag_location = true;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // A null location means the source had no fix, so the caller gets 400.
                    if (location != null) {
                        // With both city and district present the full address with province is
                        // sent; otherwise only the coordinates, still with 200. A JSONException is
                        // printed and no result is sent for that call.
                        if (location.getCity() != null && location.getDistrict() != null) {
                            // 信息完整
                            JSONObject jobj = new JSONObject();
                            try {
                                jobj.put("strCityName", location.getCity());
                                jobj.put("latitude", location.getLatitude());
                                jobj.put("longitude", location.getLongitude());
                                jobj.put("strAreaName", location.getDistrict());
                                jobj.put("strProvinceName", location.getProvince());

                                onSDKResult.onSDKForResult(requestCode, 200, jobj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            JSONObject jobj = new JSONObject();
                            try {
                                jobj.put("latitude", location.getLatitude());
                                jobj.put("longitude", location.getLongitude());

                                onSDKResult.onSDKForResult(requestCode, 200, jobj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        onSDKResult.onSDKForResult(requestCode, 400, null);
                    }
                }
            });
        }

    }

    /**
     * 百度地图显示
     *
     * @param requestCode
     * @param form
     * @param params
     * @param onSDKResult
     */
    public void openMapWithCoordinate2D(String requestCode, ZiRuForm form, String params, onSDKResult onSDKResult) {
        // Opens the merchant map form with params as its data; that form parses latitude,
        // longitude, strMerchantName and strMerchantAddress. No result is passed to onSDKResult
        // here, and a failure only shows a message.
        try {

            form.getClientEngine().openForm(form,
                    "form://native.apk/com.evtalio.thirdlibrary.location.CooperationShopsMapLocationForm", "", 0, params, 1);
        } catch (Exception e) {
            form.getClientEngine().info("位置信息异常!");
            e.printStackTrace();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A granted coarse permission moves on to fine, a granted fine permission starts the fix,
        // and any refusal answers 400. An empty grantResults array or another request code is
        // ignored.
        if (requestCode == PermissionManager.requestCode.get(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                onSDKResult.onSDKForResult(this.requestCode, 400, null);
            }
        } else if (requestCode == PermissionManager.requestCode.get(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                onSDKResult.onSDKForResult(this.requestCode, 400, null);
            }
        }
    }
}
