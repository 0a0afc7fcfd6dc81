/*
 * Wraps android.util.Log with five levels. Each level can be called with a default tag, an
 * explicit tag, or a tag taken from a class's or object's simple name. All these overloads funnel
 * into printLog, which writes only while the static debug flag is on. w_long instead splits long
 * text into chunks and writes at warn level whatever that flag holds.
 */
package com.evtalio.ziru.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class Logger {
    /**
     * The level constants only need to be distinct, since printLog compares them for equality;
     * their numeric order has no effect.
     */
    private static final int VERBOSE = 0X4;
    private static final int DEBUG = 0X0;
    private static final int INFO = 0X1;
    private static final int WARN = 0X3;
    private static final int ERROR = 0X2;
    /**
     * Default tag used by the one-argument overloads.
     */
    private static final String TAG = "Logger";

    /**
     * Public and mutable, so any code can switch all gated logging on or off at runtime; it starts
     * false, so nothing gated prints until it is set.
     */
    public static boolean debug = false;

    /**
     * A type value that matches none of the five constants falls through every branch and logs
     * nothing.
     */
    private static void printLog(String tag, String log, int type) {
        // Nothing is printed unless debug is on, and never an empty message.
        if (!TextUtils.isEmpty(log) && debug) {
            if (type == DEBUG) {
                Log.d(tag, log);

            } else if (type == INFO) {
                Log.i(tag, log);

            } else if (type == WARN) {
                Log.w(tag, log);

            } else if (type == ERROR) {
                Log.e(tag, log);

            } else if (type == VERBOSE) {
                Log.v(tag, log);
            }
        }
    }

    public static void v(String log) {
        printLog(TAG, log, VERBOSE);
    }

    public static void v(String tag, String log) {
        printLog(tag, log, VERBOSE);
    }

    /**
     * The tag is the class's simple name without its package; for an anonymous class that name is
     * empty.
     */
    public static void v(Class<?> klass, String log) {
        printLog(klass.getSimpleName(), log, VERBOSE);
    }

    /**
     * Uses the runtime class of the context, so an instance of a subclass is tagged with the
     * subclass's name.
     */
    public static void v(Context context, String log) {
        printLog(context.getClass().getSimpleName(), log, VERBOSE);
    }

    /**
     * For an Activity argument, Java selects this more specific overload over the Context one;
     * both give the same tag.
     */
    public static void v(Activity context, String log) {
        printLog(context.getClass().getSimpleName(), log, VERBOSE);
    }

    public static void d(String log) {
        printLog(TAG, log, DEBUG);
    }

    public static void d(String tag, String log) {
        printLog(tag, log, DEBUG);
    }

    public static void d(Class<?> klass, String log) {
        printLog(klass.getSimpleName(), log, DEBUG);
    }

    public static void d(Context context, String log) {
        printLog(context.getClass().getSimpleName(), log, DEBUG);
    }

    public static void d(Activity context, String log) {
        printLog(context.getClass().getSimpleName(), log, DEBUG);
    }

    public static void i(String log) {
        printLog(TAG, log, INFO);
    }

    public static void i(String tag, String log) {
        printLog(tag, log, INFO);
    }

    public static void i(Class<?> klass, String log) {
        printLog(klass.getSimpleName(), log, INFO);
    }

    public static void i(Context context, String log) {
        printLog(context.getClass().getSimpleName(), log, INFO);
    }

    public static void i(Activity context, String log) {
        printLog(context.getClass().getSimpleName(), log, INFO);
    }

    public static void w(String log) {
        printLog(TAG, log, WARN);
    }

    public static void w(String tag, String log) {
        printLog(tag, log, WARN);
    }

    public static void w(Class<?> klass, String log) {
        printLog(klass.getSimpleName(), log, WARN);
    }

    public static void w(Context context, String log) {
        printLog(context.getClass().getSimpleName(), log, WARN);
    }

    public static void w(Activity context, String log) {
        printLog(context.getClass().getSimpleName(), log, WARN);
    }

    public static void e(String log) {
        printLog(TAG, log, ERROR);
    }

    public static void e(String tag, String log) {
        printLog(tag, log, ERROR);
    }

    public static void e(Class<?> klass, String log) {
        printLog(klass.getSimpleName(), log, ERROR);
    }

    public static void e(Context context, String log) {
        printLog(context.getClass().getSimpleName(), log, ERROR);
    }

    public static void e(Activity context, String log) {
        printLog(context.getClass().getSimpleName(), log, ERROR);
    }

    /***
     * 打印超长log
     *
     * @param tag
     * @param log
     */
    public static void w_long(String tag, String log) {
        // Text under 3072 characters goes out in one call. Longer text is cut into 3072-character
        // pieces in order, so 7000 characters become 3072, 3072 and 856.
        if (log.length() < 3072) {
            Log.w(tag, log);
        } else {
            int logSize = 3072;
            // The loop leaves a tail of at most 3072 characters, which the final call after it
            // writes.
            while (log.length() > logSize) {
                String logContent = log.substring(0, logSize);
                log = log.substring(logSize);
                Log.w(tag, logContent);
            }
            Log.w(tag, log);
        }
    }
}
