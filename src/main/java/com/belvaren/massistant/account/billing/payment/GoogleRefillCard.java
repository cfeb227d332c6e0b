/*
 * Holds a payment option made of a card id and a product id. The constructor throws
 * RuntimeException for a product id that ArrayChecks.isEmpty flags, so getProductId returns only
 * values that passed that check.
 */
package com.belvaren.massistant.account.billing.payment;

import com.common.util.ArrayChecks;

public final class GoogleRefillCard extends IdentifiedCard {
  private String productId;

  public GoogleRefillCard(long id, String productId) {
    super(id);
    if (ArrayChecks.isEmpty(productId)) {
      throw new RuntimeException("Product Id can't be empty or null");
    }
    this.productId = productId;
  }

  public String getProductId() {
    return productId;
  }
}
