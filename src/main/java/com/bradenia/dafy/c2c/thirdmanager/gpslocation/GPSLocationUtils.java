/*
 * Gets one GPS fix for a caller and reports it as JSON through an onSDKResult callback, keyed by
 * the caller's name. getGPSLocation stores the Activity, callback and name in the shared
 * singleton. startPermission then checks coarse and then fine location permission, asking the user
 * when one is missing and resuming in onRequestPermissionsResult. With both held,
 * getLocationMessage answers at once from the last known GPS location, or waits for a listener
 * update with a 10-second timer as fallback. Each outcome goes through callBack: code "0" with
 * "latitude-longitude", "1" when GPS is off or a permission is refused, "2" on timeout.
 */
package com.bradenia.dafy.c2c.thirdmanager.gpslocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.evtalio.ziru.clientengine.enginemanager.sdk.onSDKResult;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.evtalio.ziru.utils.Logger;
import com.bradenia.dafy.c2c.C2cApp;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSLocationUtils implements MyOnRequestPermissionsResult {
    /**
     * Guard flag for callBack; true once the current request has been answered.
     */
    boolean iscallBack;
    Activity mActivity;
    onSDKResult callback;
    /**
     * Single shared instance, so a new getGPSLocation call overwrites the caller fields of any
     * request still waiting.
     */
    private static GPSLocationUtils instance = null;
    /**
     * Timeout for a pending request; null when none is scheduled.
     */
    Timer timer=null;
    private String mCallbackName;
    /**
     * Created lazily from the application context by isGPSAvailable or getLocationMessage; the
     * listeners below dereference it, so they rely on one of those having run first.
     */
    private LocationManager lm;
    /**
     * Receives the GPS updates registered in getLocationMessage; the first usable location answers
     * the request and unregisters this listener, so later fixes are not delivered.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only logs provider status changes; no result is sent from here.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Logger.i("当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Logger.i("当前GPS状态为暂停服务状态");
                    break;
                case LocationProvider.AVAILABLE:
                    Logger.i("当前GPS状态为可见状态");
                    break;
            }
        }
        @Override
        public void onProviderEnabled(String provider) {
            // When GPS is switched on while the listener is registered, the cached last location,
            // if there is one, answers the request.
            Location location = lm.getLastKnownLocation(provider);
            if (location != null) {
                Logger.i("时间：" + location.getTime());
                Logger.i("经度：" + location.getLongitude());
                Logger.i("纬度：" + location.getLatitude());
                Logger.i("海拔：" + location.getAltitude());
                StringBuffer sb=new StringBuffer();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Formats latitude, a hyphen, then longitude, so 22.54 and 114.05 give
                // "22.54-114.05".
                sb.append(latitude).append("-").append(longitude);
                callBack("0",sb.toString());
                lm.removeUpdates(locationListener);
            }
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onLocationChanged(Location location) {
            Logger.i("时间：" + location.getTime());
            Logger.i("经度：" + location.getLongitude());
            Logger.i("纬度：" + location.getLatitude());
            Logger.i("海拔：" + location.getAltitude());
            if (location != null) {
                StringBuffer sb=new StringBuffer();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                sb.append(latitude).append("-").append(longitude);

                callBack("0",sb.toString());
                lm.removeUpdates(locationListener);
            }
        }
    };


    /**
     * Logs GPS engine events; on each satellite status event it counts the reported satellites,
     * stopping at maxSatellites + 1 (max 2 with 3 satellites gives 3), and prints the count.
     */
    GpsStatus.Listener listener=new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Logger.i("第一次定位");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Logger.i("卫星状态改变");
                    //获取当前状态
                    GpsStatus gpsStatus=lm.getGpsStatus(null);
                    //获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    //创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    while (iters.hasNext() && count <= maxSatellites) {
                        iters.next();
                        count++;
                    }
                    System.out.println("搜索到：" + count + "颗卫星");
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    Logger.i("定位启动");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Logger.i("定位结束");
                    break;
            }
        }
    };

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized GPSLocationUtils getInstance(){
        if (instance == null) {
            instance = new GPSLocationUtils();
        }
        return instance;
    }


    public void getGPSLocation(String mCallbackName,ZiRuForm form,  onSDKResult callback) {
        this.mCallbackName=mCallbackName;
        this.mActivity=form.getZRActivity();
        this.callback=callback;
        // Re-armed here, so a refused permission is answered even after an earlier request.
        iscallBack=false;
        this.startPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Walks the permission chain: a held coarse permission leads to checking fine, and a held fine
     * permission starts locating; any other permission string does nothing when held.
     */
    private void startPermission(String strPermission){
        boolean granted = PermissionManager.getInstance(C2cApp.mContext).getGrantedInfo(strPermission);
        if (granted) {
             if(Manifest.permission.ACCESS_COARSE_LOCATION.equals(strPermission)){
                startPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            }else if(Manifest.permission.ACCESS_FINE_LOCATION.equals(strPermission)){
                 getLocationMessage();
             }
        } else {
            // Registers this object under the permission's request code before asking, so the
            // user's answer is routed back to onRequestPermissionsResult.
            PermissionListenerManager.getInstance().addPermission(PermissionManager.requestCode.get(strPermission), this);
            PermissionManager.getInstance(C2cApp.mContext).execute(mActivity, strPermission, PermissionManager.requestCode.get(strPermission));
        }
    }

    /**
     * Returns "0" when the GPS provider is enabled and "1" when it is not; it only checks the
     * setting and starts no location request.
     */
    public String  isGPSAvailable(Activity activity) {
        String code="0";
        if (lm == null) {
            lm = (LocationManager) C2cApp.mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        iscallBack=false;
        boolean locationAvailable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!locationAvailable){
            code="1";
        }
        return code;
    }

    private void getLocationMessage(){
        if (lm == null) {
            lm = (LocationManager) C2cApp.mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        iscallBack=false;
        boolean locationAvailable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!locationAvailable) {
            callBack("1","");
        } else {
            // Updates are requested before reading the cached location, at most every 1000 ms and
            // on 1 m of movement; they are removed again by the listener, by the timeout or right
            // below when a cached location answers.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Cancels any timeout left from an earlier request before this one answers or arms its
            // own.
            if (timer != null) {
                timer.cancel();
            }
            if (location != null) {
                StringBuffer sb=new StringBuffer();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                sb.append(latitude).append("-").append(longitude);
                callBack("0",sb.toString());
                //关闭定位的服务
                lm.removeUpdates(locationListener);
            }
            else{
                //计时
                timer=new Timer();
                // Fires after 10000 ms without a fix; callBack cancels this timer when it answers
                // first, so it only ends a request still unanswered.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // No fix came: GPS updates stop with the answer.
                        lm.removeUpdates(locationListener);
                        callBack("2","");
                    }
                }, 1000*10);
            }
        }
    }




    /**
     * Delivers at most one result per request: the first call wins and cancels the timeout. Later
     * calls are ignored until getGPSLocation, getLocationMessage or isGPSAvailable resets
     * iscallBack. The status passed is always 200; the outcome is in "code".
     */
    private void callBack(String code,String  location){
        if(!iscallBack){
            if(timer!=null){
                timer.cancel();
                timer=null;
            }

            iscallBack=true;
            // The result always carries both keys; location is empty for codes "1" and "2".
            JSONObject object=new JSONObject();
            try {
                object.put("code",code);
                object.put("location",location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onSDKForResult(mCallbackName, 200, object);
        }
    }


    /**
     * params is a JSON object; "ncode" "0" opens the system location settings and any other value
     * opens this app's detail settings. If params lacks "ncode" or is malformed JSON, mNcode stays
     * "0" and the location settings open.
     */
    public void openGPSLocationSetting(String params, Activity activity) {
        String mNcode="0";
        try {
            JSONObject jsonObject = new JSONObject(params);
            mNcode=jsonObject.getString("ncode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if("0".equals(mNcode)){
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        }
        else{
            Intent intent = new Intent(); // 打开应用详情设置界面
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read; an empty result array matches neither branch and
        // leaves the request unanswered.
        if(requestCode==PermissionManager.requestCode.get(Manifest.permission.ACCESS_COARSE_LOCATION)  && grantResults.length>0){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                }else{
                    callBack("1","");
                }
        }
        else if(requestCode==PermissionManager.requestCode.get(Manifest.permission.ACCESS_FINE_LOCATION)  && grantResults.length>0){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getLocationMessage();
            }else{
                callBack("1","");
            }
        }
    }

    /**
     * Describes a fine-accuracy, low-power provider that needs no speed, bearing or altitude and
     * may not incur cost.
     */
    private Criteria getCriteria(){
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

}
