/*
 * Four payment outcomes, each with the lowercase string that getValue() returns; PaymentRequest
 * maps SDK purchase states onto them.
 */
package com.belvaren.massistant.account.payment;

public enum PurchaseResult {

  OK("ok"), CANCELLED("cancelled"), CONFIRMATION_ERROR("confirmation_error"), UNKNOWN_ERROR("unknown_error");

  private String value;

  private PurchaseResult(String aValue) {
    value = aValue;
  }

  public final String getValue() {
    return value;
  }

}
