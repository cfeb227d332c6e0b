/*
 * Describes a refill offer: id, description and price, plus optional SMS, Google and PayPal
 * sub-cards, an SDK offer and an int bit set of flags. RefillManager fills it from the server's
 * card list, and any channel that is not set stays null.
 */
package com.belvaren.massistant.account.billing.payment;

import com.belvaren.sdk.monetization.PaymentParams;

public final class RefillCard {
  private long id;
  private int price;
  private String description = null;
  private SmsRefillCard smsCard;
  private GoogleRefillCard googleCard;
  private PayPalRefillCard paypalCard;
  private PaymentParams sdkOffer;
  /**
   * A bit set that starts at 0. addFlags only ever sets bits; nothing here clears them.
   */
  private int flags;

  public RefillCard(long id, String description, int price) {
    this.id = id;
    this.description = description;
    this.price = price;
    this.flags = 0;
  }

  public String getDescription() {
    return description;
  }

  public long getId() {
    return id;
  }

  public int getAmount() {
    return price;
  }

  public boolean hasFlags() {
    return flags != 0;
  }

  /**
   * The name is upper-cased and looked up with valueOf, so "price" returns the boxed price. A name
   * that matches no RefillCardAttribute constant makes valueOf throw IllegalArgumentException, and
   * a null name throws NullPointerException.
   */
  public Object getAttribute(String name) {
    if (RefillCardAttribute.valueOf(name.toUpperCase()) == RefillCardAttribute.ID) {
      return id;
    } else if (RefillCardAttribute.valueOf(name.toUpperCase()) == RefillCardAttribute.DESCRIPTION) {
      return description;
    } else if (RefillCardAttribute.valueOf(name.toUpperCase()) == RefillCardAttribute.PRICE) {
      return price;
    } else {
      throw new IllegalArgumentException("Unsupported attribute");
    }
  }

  public void setSmsCard(SmsRefillCard card) {
    this.smsCard = card;
  }

  public SmsRefillCard getSmsCard() {
    return smsCard;
  }

  public void setGoogleCard(GoogleRefillCard card) {
    this.googleCard = card;
  }

  public GoogleRefillCard getGoogleCard() {
    return googleCard;
  }

  public void addFlags(int flags) {
    this.flags = this.flags | flags;
  }

  /**
   * True when any bit of mask is set, not only when all are: flags 5 (0101) with mask 6 (0110)
   * gives true.
   */
  public boolean hasFlag(int mask) {
    return (flags & mask) != 0;
  }

  public void setSdkOffer(PaymentParams sdkOffer) {
    this.sdkOffer = sdkOffer;
  }

  public PaymentParams getSdkOffer() {
    return sdkOffer;
  }

  public void setPaypalCard(PayPalRefillCard paypalCard) {
    this.paypalCard = paypalCard;
  }

  public PayPalRefillCard getPaypalCard() {
    return paypalCard;
  }
}
