package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Stands in for PayPal MPL's library object. It initialises, but no PayPal account can be
 * reached: every checkout ends as cancelled by the user.
 */
public class PayPal {
    private static PayPal instance;

    public static PayPal getInstance() {
        return instance;
    }

    public static synchronized PayPal initWithAppID(Context context, String appId, int environment) {
        instance = new PayPal();
        return instance;
    }

    public void setLanguage(String language) {
    }

    public void setFeesPayer(int payer) {
    }

    public void setShippingEnabled(boolean enabled) {
    }

    public void setDynamicAmountCalculationEnabled(boolean enabled) {
    }

    public boolean isLibraryInitialized() {
        return true;
    }

    /** The checkout screen's intent; the checkout has already ended, cancelled. */
    public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
        delegate.onPaymentCanceled("CANCELED");
        return new Intent("com.paypal.android.MEP.CHECKOUT");
    }
}
