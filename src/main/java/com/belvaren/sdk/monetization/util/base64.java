package com.belvaren.sdk.monetization.util;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public final class base64 {
    private base64() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
