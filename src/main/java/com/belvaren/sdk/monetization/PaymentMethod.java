package com.belvaren.sdk.monetization;

/**
 * The payment methods the SDK offers.
 */
public enum PaymentMethod {
    SMS, GOOGLE_APP_IN, PAYPAL
}
