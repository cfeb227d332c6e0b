package com.paypal.android.MEP;

/**
 * Stands in for PayPal MPL's checkout result listener.
 */
public interface PayPalResultDelegate {

    void onPaymentSucceeded(String payKey, String paymentStatus);

    void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage);

    void onPaymentCanceled(String paymentStatus);
}
