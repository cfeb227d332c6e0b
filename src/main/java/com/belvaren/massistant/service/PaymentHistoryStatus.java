package com.belvaren.massistant.service;

/**
 * The outcome of loading the payment history (the "wallet" module's getPaymentHistory).
 */
public enum PaymentHistoryStatus {
	FAIL, EMPTY, SUCCESS
}
