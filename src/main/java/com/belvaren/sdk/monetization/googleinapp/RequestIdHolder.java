package com.belvaren.sdk.monetization.googleinapp;

/**
 * The request id of a request the market gave no id for.
 */
public final class RequestIdHolder {
    public static long requestId = -1L;

    private RequestIdHolder() {
    }
}
