/*
 * Holds an SMS payment option: card id, currency, value and a lo/hi bound pair, all set only in
 * the constructor. A currency that ArrayChecks.isEmpty flags is rejected with RuntimeException.
 */
package com.belvaren.massistant.account.billing.payment;

import com.common.util.ArrayChecks;

public final class SmsRefillCard  extends IdentifiedCard {
  private int value;
  private String currency;
  private int loBound;
  private int hiBound;

  public SmsRefillCard(long cardId, String currency, int value, int loBound, int hiBound) {
    super(cardId);
    if (ArrayChecks.isEmpty(currency)) {
      throw new RuntimeException("currency can't be empty or null");
    }
    // Throws only when value, loBound and hiBound are all negative. If any one of them is zero or
    // more, the others may still be negative, so value -1 with bounds 0 and 5 is accepted.
    if ((value < 0) && (loBound < 0) && (hiBound < 0)) {
      throw new RuntimeException("price, lower range or upperRange can't be less than zero");
    }

    this.value = value;
    this.loBound = loBound;
    this.hiBound = hiBound;
    this.currency = currency;
  }

  public int getValue() {
    return value;
  }

  public int getLoBound() {
    return loBound;
  }

  public int getHiBound() {
    return hiBound;
  }

  public String getCurrency() {
    return currency;
  }
}
