package com.belvaren.sdk.monetization;

import java.io.Serializable;

/**
 * A payment event as the billing service hands it on.
 */
public final class PurchaseRecord implements Serializable {
    public PaymentMethod method;
    public PurchaseState state;
    public String currency;
    public String productId;
    public String orderId;
    public String description;
    public String price;
    public long timestamp;
}
