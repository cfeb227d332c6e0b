package com.belvaren.sdk.monetization.googleinapp;

/**
 * One order of the market's signed purchase data: its notification id (signedData), developer
 * payload (metaInfo), product id (transactionId), order id, state and time.
 */
public final class PurchaseRecord {
    public PurchaseState state;
    public String signedData;
    public String metaInfo;
    public String transactionId;
    public String orderId;
    public long purchaseTime;
}
