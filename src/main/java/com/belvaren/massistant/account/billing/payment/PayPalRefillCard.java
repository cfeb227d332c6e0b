/*
 * Holds a PayPal option: card id, currency and integer value, all set only in the constructor.
 * Unlike the SMS and Google cards, it checks neither argument, so currency may be null.
 */
package com.belvaren.massistant.account.billing.payment;

public final class PayPalRefillCard extends IdentifiedCard {
	private int value;
	private String currency;
	
	public PayPalRefillCard(long id, String currency, int value) {
		super(id);
		
		this.currency = currency;
		this.value = value;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public int getValue() {
		return value;
	}
}
