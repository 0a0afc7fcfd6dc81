/*
 * Acts on the opened-notification broadcast forwarded by JpushMessageReceiver, whose extras hold a
 * notification field that is itself JSON. The named page opens through CommonManager.clientEngine2
 * for audience "all". For any other audience it opens only for a logged-in user whose stored
 * lUserId matches. If the app is then not in the foreground, an existing task of this app is
 * brought forward, or the notification JSON is stored and MainActivity is launched.
 */
package com.evtalio.thirdlibrary.jpush.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.evtalio.ziru.manager.EncryptedPreferences;
import com.evtalio.ziru.utils.Logger;
import com.bellevex.commonlibrary.CommonManager;
import com.bellevex.commonlibrary.UserInfoManager;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class PushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // printBundle runs before the action check, so every broadcast delivered here is logged in
        // full.
        Logger.e(TAG, "[MyReceiverabc] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        Log.e(TAG,"接受到发送广播后台");
        if (JpushMessageReceiver.DAFY_PUSH_ACTION.equals(intent.getAction())) {
            openNotification(context,bundle);
        }
    }

    @SuppressLint("NewApi")
    private void openNotification(Context context, Bundle bundle) {
        if (bundle != null) {
            String extras=bundle.getString(JpushMessageReceiver.EXTRAS);
            if (!TextUtils.isEmpty(extras)) {
                Logger.e(TAG,"应用内跳转");
                try {
                    // Two parses are needed because the extras JSON carries the notification as a
                    // string that holds JSON of its own.
                    com.alibaba.fastjson.JSONObject mJson = com.alibaba.fastjson.JSONObject.parseObject(extras);
                    String content = mJson.getString("notification");
                    JSONObject mJsonObject = JSONObject.parseObject(content);
                    String strURI = mJsonObject.getString("strURI");
                    strURI = "file://" + strURI;
                    String strlUserId = mJsonObject.getString("lUserId");
                    String strTitle = mJsonObject.getString("strTitle");
                    String strAttachedData = mJsonObject.getString("strAttachedData");
                    // nOpenMode must be present: getInteger yields null for a missing key,
                    // unboxing that null to int throws, and the catch below then skips opening the
                    // form.
                    int nOpenMode = mJsonObject.getInteger("nOpenMode");
                    String strTempURI = mJsonObject.getString("strTempURI");
                    String strAnimation = mJsonObject.getString("strAnimation");
                    String mAudience = mJsonObject.getString("Audience");
                    // A message with Audience all opens the page for anyone; any other audience is
                    // treated as addressed to a single user.
                    if (!TextUtils.isEmpty(mAudience) && "all".equals(mAudience)) {
                                CommonManager.clientEngine2.openForm(null, strURI, strTitle, 0, strAttachedData, 1);


                    } else {
                        // Both conditions are needed, login state "1" and an lUserId equal to the
                        // one saved by the client engine, so a message for another account, or one
                        // that arrives while logged out, opens nothing.
                        if("1".equals(UserInfoManager.getLoginState())) {
                            String userid = CommonManager.clientEngine2.loadData("lUserId");
                            if (!TextUtils.isEmpty(userid) && userid.equals(strlUserId)) {
                                CommonManager.clientEngine2.openForm(null, strURI, strTitle, 0, strAttachedData, 1);

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether or not the page was opened above, since the catch lets the flow
                // continue; it acts only when another app is on top.
                if (!isAppOnForeground(context)) {
                    loginedLaunchActivity(context, extras);
                }
            }
        }
    }

    //app  在后台点击跳转到主页
    private void loginedLaunchActivity(Context context,String extras) {
        Logger.e(TAG,"LaunchActivity");
        // Scans every task and brings forward the first one whose top activity is in this package.
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context has no task of its own,
        // and RESET_TASK_IF_NEEDED shows the task as a launcher tap would.
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(Integer.MAX_VALUE);
        boolean launchMain = true;
        String packageName = context.getPackageName();
        Logger.e(TAG, "packageName=" + packageName);
        // tasks 在最近任务列表查看你当前的activity
        for (Iterator<ActivityManager.RunningTaskInfo> iterator = tasks
                .iterator(); iterator.hasNext(); ) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            Logger.e(TAG, "LoginedLaunchActivity="
                    + runningTaskInfo.topActivity.toString());
            if ((runningTaskInfo.topActivity.getPackageName())
                    .equals(packageName)) {
                Logger.e(TAG, "task.topActivity.toString()="
                        + runningTaskInfo.topActivity.toString());
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(runningTaskInfo.topActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                launchMain = false;
                break;
            }
        }

        // Reached only when no task of this app was found. The raw notification string is saved
        // under the key notification before MainActivity starts, in clientEngine2 when it is set
        // and otherwise in EncryptedPreferences; a parse failure skips the save but still
        // launches.
        if (launchMain) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(extras);
                String content = json.getString("notification");

                if (!TextUtils.isEmpty(content)) {
                    if (CommonManager.clientEngine2 != null) {
                        CommonManager.clientEngine2.saveData("notification", content);
                    } else {
                        new EncryptedPreferences(context).put("notification", content);
                    }
                    Logger.e(TAG, "commit");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent();
            // The class name is built from the package name, so for package com.example.app it
            // starts com.example.app.clientengine.MainActivity.
            String className = context.getPackageName() + ".clientengine.MainActivity";
            intent.setClassName(context.getPackageName(), className);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    //app未登陆的情况下  在后台点击跳转到主页
    private void unLoginedLaunchActivity(Context context) {
        // Brings an existing task of this app forward the same way as loginedLaunchActivity, but
        // stores nothing and starts nothing when no such task exists.
        Logger.e(TAG,"LaunchActivity");
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(Integer.MAX_VALUE);
        String packageName = context.getPackageName();
        Logger.e(TAG, "packageName=" + packageName);
        // tasks 在最近任务列表查看你当前的activity
        for (Iterator<ActivityManager.RunningTaskInfo> iterator = tasks
                .iterator(); iterator.hasNext(); ) {
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            Logger.e(TAG, "UnLoginedLaunchActivity="
                    + runningTaskInfo.topActivity.toString());
            if ((runningTaskInfo.topActivity.getPackageName())
                    .equals(packageName)) {
                Logger.e(TAG, "task.topActivity.toString()="
                        + runningTaskInfo.topActivity.toString());
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(runningTaskInfo.topActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                break;
            }
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per key, reading notification ids as int, connection changes as boolean
        // and other values as strings. The JPush extra JSON is expanded into one line per inner
        // key, so an extra of {"a":"1"} appends value: [a - 1]. An empty extra is skipped, and
        // unparsable JSON adds nothing.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    continue;
                }

                try {
                    org.json.JSONObject json = new org.json.JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 判断app 是否在前台
     */
    private boolean isAppOnForeground(Context mContext) {
        Logger.e(TAG, "isAppOnForeground=");
        ActivityManager activityManager =
                (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is inspected: the app counts as in the foreground when that task's top
        // activity is in this package, and a null or empty task list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            Logger.e(TAG, "topActivity.getPackageName()=" + topActivity.getPackageName() + "context.getPackageName()=" + mContext.getPackageName());
            if (topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
