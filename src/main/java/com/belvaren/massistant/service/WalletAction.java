/*
 * Wallet property names; several of them appear in the wallet keys built by the list providers.
 */
package com.belvaren.massistant.service;

public enum WalletAction {
	selectedCard,
	list,
	lastKnownBallance,
	balance,
	push,
	paymentHistoryTitle,
	paymentHistoryHtml,
	paymentMethodsForSelectedCard,
	selectedPaymentMethod,
	selectedSmsTariff,
	purchaseResult;
}
