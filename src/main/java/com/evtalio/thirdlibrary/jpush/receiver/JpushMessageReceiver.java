/*
 * Receives push broadcasts and dispatches on their action. Registration ids, custom messages,
 * received notifications and rich push callbacks are only logged. An opened notification is
 * reported back to JPush, and its extras string is forwarded in a new broadcast to
 * PushMessageReceiver, which acts on it. The two public constants are the contract between the
 * receivers: the forwarding action and the extra key.
 */
package com.evtalio.thirdlibrary.jpush.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.evtalio.ziru.utils.Logger;

import java.util.List;

public class JpushMessageReceiver extends BroadcastReceiver {
    /**
     * PushMessageReceiver compares the action against this exact value, so changing it here stops
     * the forwarded broadcast from being handled.
     */
    public static final String DAFY_PUSH_ACTION = "com.evtalio.thirdlibrary.jpush.receiver.JpushMessageReceiver";
    public static final String EXTRAS="extras";

    private static final String TAG = "JPush";
    Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.e(TAG,"ACTION_NOTIFICATION_RECEIVED="+JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        Logger.e(TAG,"ACTION_NOTIFICATION_OPENED="+JPushInterface.ACTION_NOTIFICATION_OPENED);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.e(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Logger.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.e(TAG, "[MyReceiver] 用户点击打开了通知");
            String msgId=bundle.getString(JPushInterface.EXTRA_MSG_ID);
            // Reports the open to JPush by message id before the extras are passed on.
            JPushInterface.reportNotificationOpened(context,msgId);

            // forward the notification extras to PushMessageReceiver
            Intent forward=new Intent();
            forward.setAction(DAFY_PUSH_ACTION);
            // Limiting the broadcast to this app's own package keeps the extras from reaching
            // receivers in other apps.
            forward.setPackage(context.getPackageName());
            forward.putExtra(EXTRAS,bundle.getString(JPushInterface.EXTRA_EXTRA));
            context.sendBroadcast(forward);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logger.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else {
            Logger.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    /**
     * Returns true as soon as a running process has the fixed name compared below, and false when
     * none does.
     */
    public  boolean getRunningProcess(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();

        boolean flag=false;
        for (ActivityManager.RunningAppProcessInfo ra : run) {
            Logger.e(TAG,"ra.processName="+ra.processName);
            if (ra.processName.equals("com.bradenia.dafy.c2c")) {
                flag=true;
                break;
            }

        }
      return flag;
    }

}
