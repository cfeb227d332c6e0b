package com.belvaren.sdk.monetization.googleinapp;

import android.app.PendingIntent;
import android.content.Context;

import com.belvaren.sdk.monetization.PaymentCallback;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PurchaseRecord;
import com.belvaren.sdk.monetization.PurchaseState;

/**
 * Hands the billing service's Google events on to the payment callback.
 */
public final class PurchaseObserver {
    private final Context context;
    private final PaymentCallback callback;

    public PurchaseObserver(Context context, PaymentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void onPurchaseStateChanged(PurchaseRecord record) {
        if (record.state != null) {
            callback.onPaymentResult(record.method, record.state);
        }
    }

    public void onConfirmationResult(boolean successful, PurchaseRecord record) {
        callback.onPaymentResult(PaymentMethod.GOOGLE_APP_IN,
                successful ? PurchaseState.PURCHASE_CONFIRMED : PurchaseState.UNABLE_TO_RECEIVE_CONFIRM);
    }

    /** Opens the market's buy page; when it can't be opened the purchase failed. */
    public void handleBuyPageIntent(PendingIntent intent) {
        try {
            intent.send(context, 0, null);
        } catch (PendingIntent.CanceledException e) {
            callback.onPaymentResult(PaymentMethod.GOOGLE_APP_IN, PurchaseState.FAILED);
        }
    }
}
