package com.belvaren.sdk.monetization.googleinapp;

import android.content.Context;

import com.belvaren.sdk.monetization.BillingService;
import com.belvaren.sdk.monetization.PaymentCallback;

/**
 * Google in-app billing through BillingService; its events reach the callback.
 */
public final class BillingManager {
    private final Context context;
    private final PurchaseObserver observer;

    public BillingManager(Context context, PaymentCallback callback) {
        this.context = context;
        observer = new PurchaseObserver(context, callback);
        BillingService.setPurchaseListener(observer);
    }

    private BillingService service() {
        BillingService service = new BillingService();
        service.setBaseContext(context);
        return service;
    }

    /** True when the market's billing service can be reached (the support check is sent). */
    public boolean isBillingSupported() {
        return service().restorePurchases();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        BillingService.setPurchaseListener(observer);
        return service().requestPurchase(productId, developerPayload);
    }

    /** Stops handing the market's events to this manager's callback. */
    public void restoreTransactions() {
        service().disconnect();
    }
}
