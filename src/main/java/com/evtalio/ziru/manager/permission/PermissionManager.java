/*
 * Decides which runtime permissions still need asking for and asks for them through
 * ActivityCompat. Each execute variant drops permissions that are already granted or revoked by
 * policy. It then requests the rest with the caller's code or with REQUEST_CODE 1. Below API 23
 * nothing is requested. executeDialog first checks whether the system wants a rationale shown; if
 * so, Builder's dialog shows it and makes the request itself once the user confirms. Results are
 * not received here; they go to the activity's onRequestPermissionsResult.
 */
package com.evtalio.ziru.manager.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionManager {
    /**
     * Fixed table giving each listed permission its own code, 1001 for CAMERA through 1010 for
     * ACCESS_FINE_LOCATION. It is filled once, when the class loads.
     */
    public static HashMap<String,Integer> requestCode=new HashMap<>();
    /**
     * Code used by the overloads that take no request code.
     */
    private static final int REQUEST_CODE = 1;
    // 上下文
    private static Context sContext;
    // Manager 单例
    public static PermissionManager MANAGER = null;
    static {
        requestCode.put(android.Manifest.permission.CAMERA,1001);
        requestCode.put(android.Manifest.permission.READ_CONTACTS,1002);
        requestCode.put(android.Manifest.permission.READ_CALL_LOG,1003);
        requestCode.put(android.Manifest.permission.READ_SMS,1004);
        requestCode.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,1005);
        requestCode.put(android.Manifest.permission.READ_EXTERNAL_STORAGE,1006);
        requestCode.put(android.Manifest.permission.RECORD_AUDIO,1007);
        requestCode.put(android.Manifest.permission.READ_PHONE_STATE,1008);
         requestCode.put(android.Manifest.permission.ACCESS_COARSE_LOCATION,1009);
        requestCode.put(android.Manifest.permission.ACCESS_FINE_LOCATION,1010);
    }
    // 构造函数
    private PermissionManager(Context context) {
        // Static, so every check made through the shared instance uses this context.
        sContext = context;
    }


    // 获取 Manager
    public static PermissionManager getInstance(Context context) {
        // Only the first call creates the instance, so the context passed on any later call is
        // ignored.
        if (MANAGER == null)
            MANAGER = new PermissionManager(context);
        return MANAGER;
    }

    /**
     * 单个权限是否被授予
     *
     * @param permission
     *         权限名称
     *
     * @return 是否被授予权限
     */
    private boolean isGranted(@NonNull String permission) {
        // Below API 23 this is false, so callers fall through to requestPermissions, which does
        // nothing there.
        return isM() &&
                ContextCompat.checkSelfPermission(sContext, permission) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 设备系统版本是否 M
     *
     * @return 是否为 M 及以上版本
     */
    private boolean isM() {
        // API 23, the first version with runtime permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 权限是否已被权限策略撤销
     *
     * @param permission
     *         权限名称
     *
     * @return 是否被撤销
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isRevoked(@NonNull String permission) {
        // The isM check is evaluated first and short-circuits, so the API 23 method
        // isPermissionRevokedByPolicy is never called on older devices.
        return isM() && sContext.getPackageManager()
                .isPermissionRevokedByPolicy(permission, sContext.getPackageName());
    }

    /**
     * 申请权限
     *
     * @param activity
     *         上下文
     * @param permission
     *         申请权限集合
     */
    private void requestPermissions(@NonNull Activity activity,int requestCode, String... permission) {
        // Below API 23 the request is skipped, so no result callback arrives.
        if (isM())
            ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    private void requestPermissions(@NonNull Activity activity, String... permission) {
        if (isM())
            ActivityCompat.requestPermissions(activity, permission, REQUEST_CODE);
    }

    /**
     * 请求多个权限
     *
     * @param activity
     *         Activity
     * @param permissions
     *         权限
     */
    public void execute(@NonNull Activity activity,int requestCode, String... permissions) {
        // Example: execute(activity, 5, CAMERA, READ_SMS) with CAMERA already granted requests
        // only READ_SMS with code 5. If both are granted, nothing is requested and no callback
        // comes.
        List<String> reqPermissions = new ArrayList<>();
        for (String permission : permissions) {

            if (!isGranted(permission) && !isRevoked(permission)) {
                reqPermissions.add(permission);
            }
        }

        // Avoids making a request with an empty permission array.
        if (reqPermissions.size() != 0) {
            requestPermissions(activity, requestCode,reqPermissions.toArray(new String[reqPermissions.size()]));
        }
    }

    /**
     * 请求单个权限
     *
     * @param activity
     *         Activity
     * @param permission
     *         权限名字
     */
    public void execute(@NonNull Activity activity, String permission) {
        // The result arrives with REQUEST_CODE 1.
        if (!isGranted(permission) && !isRevoked(permission))
            requestPermissions(activity, permission);
    }


    /**
     * 请求单个权限
     *
     * @param activity
     *         Activity
     * @param permission
     *         权限名字
     */
    public void execute(@NonNull Activity activity, String permission,int requestCode) {
        if (!isGranted(permission) && !isRevoked(permission))
            requestPermissions(activity,requestCode, permission);
    }

    /**
     * 请求多个权限
     *
     * @param activity
     *         Activity
     * @param permissions
     *         权限
     */
    public void execute(@NonNull Activity activity, String... permissions) {
        List<String> reqPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission) && !isRevoked(permission))
                reqPermissions.add(permission);
        }
        if (reqPermissions.size() != 0)
            requestPermissions(activity, reqPermissions.toArray(new String[reqPermissions.size()]));
    }

    /**
     * 请求单个权限，有 Dialog 提示用户允许权限
     *  @param activity
     *         Activity
     * @param permission
     *         申请的权限
     * @param builder*/
    public void executeDialog(@NonNull Activity activity, String permission,int requestCode, Builder builder) {
        // When a rationale is due, only the dialog is shown, and its OK button makes the request.
        // Otherwise the request is made straight away.
        if (!isGranted(permission) && !isRevoked(permission)) {
            if (shouldShowRequestPermissionRationale(activity,requestCode, permission, builder)) {
                // Returning here keeps the permission from being requested twice, once now and
                // again from the dialog.
                return ;
            } else
                requestPermissions(activity,requestCode, permission);
        }
    }
    /**
     * 请求单个权限，有 Dialog 提示用户允许权限
     *  @param activity
     *         Activity
     * @param permission
     *         申请的权限
     * @param builder*/
    public void executeDialog(@NonNull Activity activity, String permission, Builder builder) {
        // The direct request uses REQUEST_CODE 1, but a request made from the dialog uses code 0.
        if (!isGranted(permission) && !isRevoked(permission)) {
            if (shouldShowRequestPermissionRationale(activity, permission, builder)) {
                return;
            } else
                requestPermissions(activity, permission);
        }
    }

    //返回应用是否有这个权限
    public boolean getGrantedInfo(String permission) {
        // isGranted is always false below API 23, so the !isM() branch is what reports
        // install-time permissions as held.
        return !isM() || isGranted(permission);
    }

    /**
     * 在此之前请验证 permission 是否已被允许。如果用户不允许该权限或则权限策略，shouldShowRequestPermissionRationale 返回 true
     *
     * @param activity
     *         Activity 上下文
     * @param requestCode
     *         请求码
     * @param permission
     *         权限
     * @param builder
     *
     * @return boolean
     */
    public boolean shouldShowRequestPermissionRationale( @NonNull Activity activity,int requestCode, String permission,
                                                        Builder builder) {
        // The system returns true when the user has denied this permission before without choosing
        // not to be asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Passes the same requestCode, so a request started from the dialog matches the direct
            // path.
            builder.showDialog(permission, requestCode);
            return true;
        } else
            return false;
    }



    /**
     * 在此之前请验证 permission 是否已被允许。如果用户不允许该权限或则权限策略，shouldShowRequestPermissionRationale 返回 true
     *
     * @param activity
     *         Activity 上下文
     * @param permission
     *         权限
     * @param builder
     *
     * @return boolean
     */
    public boolean shouldShowRequestPermissionRationale( @NonNull Activity activity, String permission,
                                                        Builder builder) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Builder's one-argument showDialog requests with code 0.
            builder.showDialog(permission);
            return true;
        } else
            return false;
    }
}
