package com.belvaren.sdk.monetization.error;

public enum ErrorCode {
	UNDEFINED
	, MARKET_LICENSE_IS_NOT_ACCEPTED
	, INVALID_CURRENCY
	, NO_INTERNET_CONNECTION
}
