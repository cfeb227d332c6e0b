package com.belvaren.sdk.monetization;

import java.io.Serializable;

/**
 * The outcome of an SMS payment, sent to DonateDataService.
 */
public final class PurchaseSummary implements Serializable {
    public PaymentMethod method;
    public PurchaseState state;
    public String orderId;
    public String productId;
}
