package com.common.util;

import android.content.Context;
import android.os.Bundle;

public final class Utils {
    private Utils() {
    }

    public static boolean isEmpty(String s) {
        return ArrayChecks.isEmpty(s);
    }

    public static boolean isAnyEmpty(String... values) {
        return ArrayChecks.isAnyEmpty(values);
    }

    public static String join(String separator, String... parts) {
        return ArrayChecks.join(separator, parts);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ArrayChecks.isNetworkAvailable(context);
    }

    /**
     * A signed call of the social network's API. Without a session there is nothing to sign, so
     * nothing is sent and the answer is null.
     */
    public static String request(String method, Bundle params, Object session) {
        return null;
    }
}
