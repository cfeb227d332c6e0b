/*
 * Names accepted by RefillCard.getAttribute, matched after the given name is upper-cased.
 */
package com.belvaren.massistant.account.billing.payment;

enum RefillCardAttribute {
  ID,
  DESCRIPTION,
  PRICE


}
