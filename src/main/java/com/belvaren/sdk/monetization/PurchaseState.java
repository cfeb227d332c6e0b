package com.belvaren.sdk.monetization;

/**
 * The states a payment passes: charged, then confirmed by the server; or cancelled, failed,
 * unconfirmed, refunded.
 */
public enum PurchaseState {
    MONEY_CHARGED, PURCHASE_CONFIRMED, CANCELLED, FAILED, UNABLE_TO_RECEIVE_CONFIRM, REFUNDED
}
