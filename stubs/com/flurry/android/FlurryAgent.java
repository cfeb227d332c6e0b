package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stands in for com.flurry.android.FlurryAgent, the Flurry analytics SDK (not served by any
 * registry): a plain stand-in that sends nothing and only writes what it is given to the log.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setVersionName(String versionName) {
    }

    public static void setUserId(String userId) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setGender(byte gender) {
    }

    public static void setAge(int age) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.d(TAG, errorId + ": " + message + " (" + errorClass + ")");
    }
}
