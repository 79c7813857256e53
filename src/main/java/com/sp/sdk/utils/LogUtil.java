/*
 * Wraps android.util.Log so error and info output only appears while the static isDebug flag is
 * true.
 */
package com.sp.sdk.utils;

import android.util.Log;

/**
 * 日志输出，isDebug为false时不输出
 */
public class LogUtil {

    /**
     * Public and mutable, so any code can switch logging on or off for the whole process. It
     * starts off.
     */
    public static boolean isDebug = false;

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }
}
