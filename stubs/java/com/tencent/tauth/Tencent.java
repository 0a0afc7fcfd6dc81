/*
 * Stand-in for the QQ SDK: hands the listener the result QQ returns to the app (request codes
 * 10103 share to QQ, 10104 to QZone): RESULT_OK completes with the returned extras, anything
 * else is a cancel. Other request codes are not QQ's and are ignored (false).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

public class Tencent {

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != 10103 && requestCode != 10104) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
