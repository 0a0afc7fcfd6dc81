/*
 * Logs at info level under the tag, prefixing the message with where it came from. For example,
 * i("T", "scan", "ok") logs "scan: ok".
 */
package com.zenrodex.autoshangtang.linkface.utils;

import android.util.Log;

/**
 * The LinkFace code's log.
 */
public class LFLog {

    public static void i(String tag, String where, String message) {
        Log.i(tag, where + ": " + message);
    }
}
