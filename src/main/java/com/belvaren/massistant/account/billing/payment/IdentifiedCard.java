/*
 * Base class holding the numeric card id shared by the Google, SMS and PayPal card classes.
 */
package com.belvaren.massistant.account.billing.payment;

public class IdentifiedCard {
  private long id;

  public IdentifiedCard(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }
}
