package com.common.network;

import android.content.Context;

import com.common.util.ArrayChecks;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        return ArrayChecks.isNetworkAvailable(context);
    }
}
