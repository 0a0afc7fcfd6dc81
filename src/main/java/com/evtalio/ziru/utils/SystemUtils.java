/*
 * Gathers device, app and screen facts from Android system services, and converts between dp and
 * pixels. Most methods catch failures and fall back to an empty string, zero or the Android ID
 * instead of throwing. isMobilePhone builds on getDeviceId, and getMobilePhoneState turns its
 * answer into "YES" or "NO".
 */
package com.evtalio.ziru.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evtalio.ziru.manager.permission.PermissionManager;

public class SystemUtils {

    /**
     * 获取DeviceId（IMEI）
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // The telephony device id can be null or empty, or the call can throw, for instance a
        // SecurityException without phone-state permission; each of these cases falls back to
        // Settings.Secure.ANDROID_ID.
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
            String deviceId = mTelephonyMgr.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return deviceId;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * 获取手机号
     *
     * @param context
     * @return
     */
    public static String getPhoneNumber(Context context) {
        String strPhoneNumber = "";
        // The number is read only when PermissionManager reports READ_PHONE_STATE as granted;
        // otherwise the result stays an empty string.
        PermissionManager permissionManager = PermissionManager.getInstance(context);
        if (permissionManager.getGrantedInfo(Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
                String phoneNumber = mTelephonyMgr.getLine1Number();
                Logger.d("PhoneNumber=" + phoneNumber);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Removes every "+86" occurrence, so "+86" followed by eleven digits leaves
                    // just the eleven digits.
                    strPhoneNumber = phoneNumber.replace("+86", "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return strPhoneNumber;
    }

    /**
     * 获取手机MAC地址
     *
     * @param context
     * @return
     */
    public static String getMac(Context context) {
        String result = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Returns an empty string when Wi-Fi is off, when there is no connection info, when
            // the address is empty, or when the lookup throws.
            if (wifiManager.isWifiEnabled()) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    String mac = info.getMacAddress();
                    if (!TextUtils.isEmpty(mac)) {
                        return mac;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 获取手机厂商
     *
     * @return
     */
    public static String getPhoneManufacturer() {
        String manufacturer = "";
        // The catch blocks here and in the next two Build readers keep the empty default if
        // reading the field throws.
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return manufacturer;
    }

    /**
     * 获取手机系统版本
     *
     * @return
     */
    public static String getSystemRelease() {
        String release = "";
        try {
            release = Build.VERSION.RELEASE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return release;
    }

    /**
     * 获取SDK版本号
     *
     * @return
     */
    public static int getSDKCode() {
        return Build.VERSION.SDK_INT;
    }


    public static String getPhoneModel() {
        String strPhoneModel = "";
        try {
            strPhoneModel = Build.MODEL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strPhoneModel;
    }

    /**
     * 获取程序包名
     *
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packageName;
    }

    /**
     * 获取程序版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package manager cannot find this app's own package.
        int verCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i(context, "版本Code获取失败！" + e.toString());
        }
        return verCode;
    }

    /**
     * 获取程序版本名称
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Stays empty when the package lookup fails; versionName itself can also be null when the
        // manifest sets none.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i(context, "版本Code获取失败！" + e.toString());
        }
        return versionName;
    }

    /**
     * 获取手机屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Pixel width of the default display as reported by getMetrics, so the value follows the
        // current orientation.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取手机屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * PX转换DIP
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        // density is the pixels-per-dp factor, and adding 0.5 before the int cast rounds positive
        // results to the nearest whole number: 15 px at density 2.0 gives 7.5 + 0.5 = 8 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * DIP转换PX
     *
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, which truncates to 15 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获取PX
     *
     * @param context
     * @param value
     * @return
     */
    public static int getPX(Context context, float value) {
        // Same as dip2px: the value is taken in dp and returned in pixels.
        return dip2px(context, value);
    }


    /**
     * 是否为手机端
     *
     * @param context
     * @return
     */
    public static boolean isMobilePhone(Context context) {
        // Starts as true, and an exception during the checks leaves it true.
        boolean flag = true;
        try {
            String deviceId = getDeviceId(context);
            // A device id of fifteen zeros, or a model named "sdk" or "google_sdk", marks the
            // device as not a phone. Because getDeviceId falls back to ANDROID_ID, the zero check
            // applies to whichever id it returned.
            if (deviceId != null && deviceId.equals("000000000000000")) {
                flag = false;
            } else if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
                flag = false;
            }
        } catch (Exception ex) {

        }
        return flag;
    }

    public static String getMobilePhoneState(Context context) {
        boolean isMobile = isMobilePhone(context);
        // Callers get the text "YES" or "NO" rather than a boolean.
        return isMobile ? "YES" : "NO";

    }

}
