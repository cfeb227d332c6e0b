package com.belvaren.sdk.monetization.googleinapp;

/**
 * The market's response codes, in the market's order (the ordinal is what it sends).
 */
public enum ResponseCode {
    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

    /** An unknown ordinal reads as RESULT_ERROR. */
    public static ResponseCode fromOrdinal(int ordinal) {
        ResponseCode[] values = values();
        return ordinal < 0 || ordinal >= values.length ? RESULT_ERROR : values[ordinal];
    }
}
