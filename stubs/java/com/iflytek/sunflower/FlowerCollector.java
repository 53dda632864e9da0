/*
 * Stand-in for the maker's analytics SDK (com.iflytek.sunflower), which no package registry
 * serves. It keeps the calls the app makes and sends nothing: events are only logged locally.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlowerCollector {

    private static final String TAG = "FlowerCollector";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setCaptureUncaughtException(boolean capture) {
        if (debugMode) {
            Log.d(TAG, "captureUncaughtException=" + capture);
        }
    }

    public static void setUserID(Context context, String userId) {
        if (debugMode) {
            Log.d(TAG, "userId=" + userId);
        }
    }

    public static void onResume(Context context) {
        if (debugMode) {
            Log.d(TAG, "onResume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (debugMode) {
            Log.d(TAG, "onPause " + context.getClass().getSimpleName());
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> properties) {
        if (debugMode) {
            Log.d(TAG, "event " + eventId + " " + properties);
        }
    }
}
