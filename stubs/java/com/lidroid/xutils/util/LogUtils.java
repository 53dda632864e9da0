/*
 * Stand-in for xUtils 2's LogUtils (com.lidroid.xutils), which no package registry serves.
 * Writes to android.util.Log with the calling class and method as the tag, as its callers expect.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static String tag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // 0: getStackTrace, 1: tag, 2: d/e/v, 3: the caller
        if (trace.length > 3) {
            StackTraceElement caller = trace[3];
            String cls = caller.getClassName();
            return cls.substring(cls.lastIndexOf('.') + 1) + "." + caller.getMethodName();
        }
        return "LogUtils";
    }

    public static void d(String msg) {
        Log.d(tag(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(tag(), String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(tag(), String.valueOf(msg));
    }
}
