package com.belvaren.sdk.monetization.googleinapp;

/**
 * The state of an order as the market reports it (its purchaseState number is the ordinal).
 */
public enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED, USER_CANCELLED
}
