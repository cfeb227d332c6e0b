package com.belvaren.sdk.monetization;

/**
 * Receives the states of the payments started through PaymentManager.
 */
public interface PaymentCallback {
    void onPaymentResult(PaymentMethod method, PurchaseState state);
}
