/*
 * Five constants naming kinds of refill failure, ranging from an undefined cause to an error
 * response from the server.
 */
package com.belvaren.massistant.account.billing.payment;

public enum RefillErrorType {
	UNDEFINED,
	HTTP_ERROR,
	CONNECTING_TO_SERVER_PROBLEM,
	UNABLE_TO_PARSE_RESPONSE_PROBLEM,
	SERVER_RETURNED_ERROR_RESPONSE_PROBLEM
}
