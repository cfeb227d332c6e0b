/*
 * Two constants whose names must match a history entry's type string exactly, because
 * PaymentHistoryParser looks them up with valueOf.
 */
package com.belvaren.massistant.account.billing.payment;

public enum HistoryEntryType {
	income,
	outcome
}
