/*
 * Gathers device, app and network details on Android from system services, Build constants, /proc
 * files and a shell read of sysfs, mostly through static helpers that return an empty string or
 * zero when a lookup fails. The instance side is a lazily created singleton whose constructor
 * snapshots memory info once. Its getHadWareInfo builds and caches a key=value summary, joined by
 * &, of SIM identifiers, memory, CPU, screen and Build values. When READ_PHONE_STATE is missing,
 * the first call asks for it and registers this object as the result listener; a grant clears the
 * cache and rebuilds the summary.
 */
package com.bradenia.dafy.c2c.thirdmanager.safedata;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evtalio.ziru.manager.permission.MyOnRequestPermissionsResult;
import com.evtalio.ziru.manager.permission.PermissionListenerManager;
import com.evtalio.ziru.manager.permission.PermissionManager;
import com.evtalio.ziru.utils.Logger;
import com.bradenia.dafy.c2c.C2cApp;
import com.bellevex.commonlibrary.CommonManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HardWareInfoUtils implements MyOnRequestPermissionsResult {
    private TelephonyManager mTelephonyManager;
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static HardWareInfoUtils mHardWareInfoUtils = null;
    /**
     * Filled once in the constructor, so totalMem reflects memory at that moment. It stays null
     * below JELLY_BEAN, which sends getTotalRAM to /proc/meminfo instead.
     */
    private ActivityManager.MemoryInfo mMemoryInfo;
    private ActivityManager mActivityManager;
    /**
     * Cached summary returned by getHadWareInfo. An empty result is not reused, because the
     * isEmpty check rebuilds it on the next call.
     */
    private String deviceInfo = null;
    /**
     * Set by the first call that finds READ_PHONE_STATE missing, so the permission prompt is
     * launched at most once per instance. Later calls without the permission just leave the SIM
     * entries blank.
     */
    private boolean isRequestPermission = false;

    private HardWareInfoUtils() {
        // ActivityManager.MemoryInfo.totalMem exists only from JELLY_BEAN on, so older devices
        // skip the snapshot. C2cApp.mContext must already be set when getInstance first runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES
                .JELLY_BEAN) {
            mActivityManager = (ActivityManager) C2cApp.mContext.getSystemService(Context.ACTIVITY_SERVICE);
            mMemoryInfo = new ActivityManager.MemoryInfo();
            mActivityManager.getMemoryInfo(mMemoryInfo);
        }

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized HardWareInfoUtils getInstance() {
        if (mHardWareInfoUtils == null) {
            mHardWareInfoUtils = new HardWareInfoUtils();
        }
        return mHardWareInfoUtils;
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    @SuppressLint("HardwareIds")
    public synchronized String getHadWareInfo() {
        // Returns the cached summary when one exists; clear deviceInfo to force a rebuild, as
        // onRequestPermissionsResult does.
        if (!TextUtils.isEmpty(deviceInfo)) return deviceInfo;
        String ddInfo = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) C2cApp.mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            StringBuffer buffer = new StringBuffer();
            String info = null;
            Map<String, String> map = new HashMap<>();
            // Three cases: with the permission, the SIM values are read; after a request has
            // already been made, they are blank; on the first miss, they are blank and a request
            // is started. Blank values are dropped later by the join loop.
            if (PermissionManager.getInstance(C2cApp.mContext).getGrantedInfo
                    (Manifest.permission.READ_PHONE_STATE)) {

                map.put("SimSerialNumber", telephonyManager.getSimSerialNumber());
                map.put("SubscriberId", telephonyManager.getSubscriberId());

            } else if (isRequestPermission) {
                map.put("SimSerialNumber", "");
                map.put("SubscriberId", "");
            } else {
                isRequestPermission = true;
                map.put("SimSerialNumber", "");
                map.put("SubscriberId", "");
                if (C2cApp.mContext != null) {
                    // The listener is registered before the request runs, so the grant result can
                    // reach onRequestPermissionsResult on this instance and trigger a rebuild.
                    PermissionListenerManager.getInstance().addPermission
                            (PermissionManager.requestCode.get(Manifest.permission.READ_PHONE_STATE), this);
                    PermissionManager.getInstance(C2cApp.mContext).execute(
                            CommonManager.clientEngine2.getActivity(), Manifest.permission.READ_PHONE_STATE,
                            PermissionManager.requestCode.get(Manifest.permission.READ_PHONE_STATE));
                }
            }
            // Numbers are turned into text here, so a failed memory read still appears as
            // TotalMemory=0, and a screen of 1080 by 1920 pixels becomes ScreenSize=1080*1920.
            map.put("TotalMemory", getTotalRAM(C2cApp.mContext) + "");
            map.put("CpuName", getCpuName());
            map.put("MaxCpuFreq", getMaxCpuFreq());
            map.put("ScreenSize", getScreenWidth(C2cApp.mContext) + "*" + getScreenHeight(C2cApp.mContext));

            // Build values are added only when non-empty; the join loop below would skip empty
            // ones anyway.
            String finger = Build.FINGERPRINT;
            if (!TextUtils.isEmpty(finger)) {
                map.put("Fingerprint", finger);
            }
            String cpuABI = Build.CPU_ABI;
            if (!TextUtils.isEmpty(cpuABI)) {
                map.put("CpuABI", cpuABI);
            }
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand)) {
                map.put("Brand", brand);
            }
            String mode = Build.MODEL;
            if (!TextUtils.isEmpty(mode)) {
                map.put("DeviceMode", mode);
            }
            String display = Build.DISPLAY;
            if (!TextUtils.isEmpty(display)) {
                map.put("Display", display);
            }
            // Order follows HashMap iteration, not insertion, so key order in the result is not
            // fixed. Each non-empty value is appended as key=value&, and empty or null values are
            // left out.
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                info = next.getValue();
                if (!TextUtils.isEmpty(info)) {
                    buffer.append(next.getKey()).append("=").append(info).append("&");
                }
            }
            // Drops the trailing &, so "Brand=x&CpuName=y&" becomes "Brand=x&CpuName=y". With no
            // entries, ddInfo stays "".
            if (buffer.length() > 0) {
                String fullString = buffer.substring(0, buffer.length() - 1);
                ddInfo = fullString;
                Logger.d("getPhone", "getFullString ===>>>" + fullString);
            }
        } catch (Exception e) {
            // Any exception leaves ddInfo as "". That empty value is stored but not treated as
            // cached, so the next call tries again.
            e.printStackTrace();
        }
        deviceInfo = ddInfo;
        return deviceInfo;
    }

    /**
     * 获取系统总内存 单位是B，1kB=1024B
     *
     * @param context 可传入应用程序上下文。
     * @return 系统总内存大小
     */
    public long getTotalRAM(Context context) {
        // Returns bytes. It uses the constructor's snapshot when present and otherwise reads the
        // first line of /proc/meminfo; a read error gives 0.
        long size = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES
                .JELLY_BEAN && mMemoryInfo != null) {
            size = mMemoryInfo.totalMem;
        } else {
            try {
                FileReader fileReader = new FileReader("/proc/meminfo");
                BufferedReader bufferedReader = new BufferedReader(fileReader,
                        8192);
                String line = bufferedReader.readLine();
                if (line != null) {
                    // The first line is split on whitespace and its kB figure multiplied by 1024.
                    // For example, "MemTotal: 2048000 kB" gives parts[1] = "2048000", which
                    // becomes 2097152000.
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2) {
                        size = Long.parseLong(parts[1]) * 1024;
                    }
                }
                bufferedReader.close();
            } catch (IOException e) {
                size = 0;
            }
        }
        return size;
    }

    /**
     * 获取系统CPU的名称
     *
     * @return
     */
    private String getCpuName() {
        BufferedReader reader = null;
        String name = "";
        try {
            reader = new BufferedReader(new FileReader
                    ("/proc/cpuinfo"));
            String str = reader.readLine();
            while (str != null) {
                // Takes the first line that contains "processor" in any letter case and keeps the
                // text after the first colon followed by whitespace. For example, "Processor :
                // ARMv7 rev 1" gives "ARMv7 rev 1". With no such line, name stays "".
                if (str.toLowerCase().indexOf("processor") >= 0) {
                    String[] array = str.split(":\\s");
                    name = array[1].trim();
                    break;
                }
                str = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return name;
    }

    /**
     * 获取系统CPU的频率
     *
     * @return
     */
    public static String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        InputStream in = null;
        Process process = null;
        try {
            // Reads the maximum frequency of cpu0 by running cat as a separate process and
            // collecting its output in 24-byte chunks.
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            process = cmd.start();
            in = process.getInputStream();
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
        } catch (Exception ex) {
            result = "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                // The process is destroyed and its stream closed whether or not the read
                // succeeded.
                process.destroy();
            }
        }
        // Trimming removes the trailing newline, so output "1800000\n" becomes "1800000Hz". On
        // failure, result is "" and the method returns "Hz" alone.
        result = result.trim();
        return result + "Hz";
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 可传入应用程序上下文。
     * @return 当前屏幕宽度
     */
    public int getScreenWidth(Context context) {
        // Reads pixel width from the default display's metrics. The context must provide
        // WINDOW_SERVICE.
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context 可传入应用程序上下文。
     * @return 当前屏幕高度
     */
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the READ_PHONE_STATE request code is handled. A grant clears the cache and rebuilds
        // it at once, so the SIM values appear in later calls, while a denial leaves the blank
        // summary in place.
        if (requestCode == PermissionManager.requestCode.get(Manifest.permission.READ_PHONE_STATE)) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deviceInfo = null;
                getHadWareInfo();
            }
        }
    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Flag 0 asks for basic package info only. If the package lookup fails, the method
            // returns "".
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {//获取版本号
        PackageInfo mPackageInfo = null;
        int versionCode = 0;
        try {
            mPackageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Returns 0 when the package cannot be found, and the failure is logged.
            versionCode = mPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i(context, "版本Code获取失败！" + e.toString());
        }
        return versionCode;
    }

    /**
     * 获取联网系统版本(Android版本)
     */
    public static String getSystemRelease() {
        String systemVersion = "";
        try {
            systemVersion = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemVersion;
    }

    /**
     * 获取applicationName(应用的名称 Name)
     */
    public static String getApplicationName(Context context) {
        String applicationName = "";
        try {
            PackageManager packageManager = null;
            ApplicationInfo applicationInfo = null;
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    getPackageName(context), 0);
            // The label is cast to String, so a non-String CharSequence label throws. That
            // exception is caught, and the method then returns "".
            applicationName = (String) packageManager
                    .getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * 获取packageName(应用的唯一标识)
     */
    public static String getPackageName(Context context) {
        String package_name = "";
        try {
            package_name = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return package_name;
    }


    /**
     * 手机号
     *
     * @param context
     * @return
     */
    @SuppressLint("HardwareIds")
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        // The permission check uses C2cApp.mContext while the service lookup uses the context
        // passed in. Without the permission, the result is "".
        if (PermissionManager.getInstance(C2cApp.mContext).getGrantedInfo(Manifest.permission.READ_PHONE_STATE)) {
            try {

                TelephonyManager mTelephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String line1Number = mTelephonyManager.getLine1Number();
                Logger.d("PhoneNumber=" + line1Number);
                if (!TextUtils.isEmpty(line1Number)) {
                    // replace removes every "+86" in the string, not only a leading one, so
                    // "+86123" becomes "123".
                    line1Number = line1Number.replace("+86", "");
                    phoneNumber = line1Number;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phoneNumber;
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        String phoneModel = "";
        try {
            phoneModel = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneModel;
    }

    /**
     * 设备厂商
     */
    public static String getPhoneManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manufacturer;
    }

    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any letter case, is considered, and the first
                // match returns at once.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, with negative bytes
                    // printed as their unsigned value; the last colon is then removed. For
                    // example, bytes 0x0A and 0xFF give "0A:FF".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }

                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Reached when no wlan0 interface exists or enumeration throws.
        return "02:00:00:00:00:00";
    }

    /**
     * 获取手机的mac地址
     */
    public static String getMac(Context context) {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // Returns "" when Wi-Fi is off, the connection info is null, or the address is empty.
            if (wifi.isWifiEnabled()) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    String macAddress = info.getMacAddress();
                    if (!TextUtils.isEmpty(macAddress)) {
                        mac = macAddress;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * 获取手机的mac地址
     */
    public static String getDeviceMacAddress(Context context) {
        String mac = getMac(context);
        // Falls back to interface enumeration only when getMac returns exactly the fixed string
        // that getMacAddr also uses. An empty result from getMac is returned unchanged.
        if (mac.equals("02:00:00:00:00:00")) {
            mac = getMacAddr();
        }
        return mac;
    }

    /**
     * 当前手机连接的wifi路由器的地址
     */
    public static String getBSSID(Context context) {
        String bssid = "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // Returns "" unless Wi-Fi is enabled and a non-empty BSSID is reported.
            if (wifi.isWifiEnabled()) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    String currentBssid = info.getBSSID();
                    if (!TextUtils.isEmpty(currentBssid)) {
                        bssid = currentBssid;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bssid;
    }

    /**
     * 当前手机连接的wifi路由器的名称
     */
    public static String getSSID(Context context) {
        String ssid = "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    String currentSsid = info.getSSID();
                    if (!TextUtils.isEmpty(currentSsid)) {
                        // Strips one pair of surrounding double quotes, so "\"Home\"" becomes
                        // "Home". An unquoted name is returned as is.
                        if (currentSsid.startsWith("\"") && currentSsid.endsWith("\"")) {
                            currentSsid = currentSsid.substring(1);
                            currentSsid = currentSsid.substring(0, currentSsid.length() - 1);
                            ssid = currentSsid;
                        } else {
                            ssid = currentSsid;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }

    /**
     * 当前手机IP
     */
    public static String getIPAdress(Context context) {
        String ipText = "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                WifiInfo info = wifi.getConnectionInfo();
                // Any exception here, including a null connection info, is caught and leaves
                // ipText empty. When Wi-Fi is off, the result is also "".
                int ipAddress = info.getIpAddress();
                ipText = intToIp(ipAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipText;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }


    /**
     * 获取基站信息
     *
     * @return
     */
    public static String getJsonGPS(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            // 获取手机当前信息
            TelephonyManager mTelNet = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The first three characters of the operator string are parsed as mcc and the rest as
            // mnc. For example, "12345" gives mcc 123 and mnc 45. An empty or non-numeric string
            // throws, is logged, and yields "".
            String operator = mTelNet.getNetworkOperator();
            // 移动国家码，中国为460
            int mcc = Integer.parseInt(operator.substring(0, 3));
            // 移动网络码，这个跟所在国家有关
            int mnc = Integer.parseInt(operator.substring(3));
            sb.append("mcc" + mcc + "mnc" + mnc);
            int cellId = 0;
            int lac = 0;
            // Only mnc 0, 1 and 3 read a cell location; any other mnc leaves cellId and lac at 0.
            // So "12345" yields "mcc123mnc45cid0lac0".
            switch (mnc) {
                case 0: // 中国移动网
                case 1:// 中国联通网
                    GsmCellLocation location = (GsmCellLocation) mTelNet
                            .getCellLocation();
                    if (location == null) {
                        // The thrown exception is caught below and logged, so the result keeps
                        // only the mcc and mnc part already appended, for example "mcc123mnc0".
                        throw new Exception("获取基站信息失败");
                    }
                    cellId = location.getCid();
                    lac = location.getLac();
                    break;
                case 3:// 中国电信
                    CdmaCellLocation location1 = (CdmaCellLocation) mTelNet
                            .getCellLocation();
                    if (location1 == null) {
                        throw new Exception("获取基站信息失败");
                    }
                    // In the CDMA branch, the base-station longitude goes into cellId and the
                    // latitude into lac, so those two labels carry coordinates in this case.
                    cellId = location1.getBaseStationLongitude();
                    lac = location1.getBaseStationLatitude();
                    break;
            }
            sb.append("cid" + cellId + "lac" + lac);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return sb.toString();
    }
}
