package com.belvaren.massistant.account.billing.payment;

/**
 * Names must match the server's "method" strings for both sending and parsing.
 */
public enum PaymentMethod {
	SMS,
	GOOGLE,
	PAYPAL
}
