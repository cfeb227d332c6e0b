package com.belvaren.massistant.service;

/**
 * Wallet values the service can expose; name() returns each identifier as spelled.
 */
public enum WalletVariable {
	price, // цены
	payment_method, // способ оплаты
	smsprice // информация по СМС тарифу
}
