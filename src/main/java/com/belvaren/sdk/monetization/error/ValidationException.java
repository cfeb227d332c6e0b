package com.belvaren.sdk.monetization.error;

public final class ValidationException extends MonetizationException {
	public ValidationException(final String p) {
		super(p, (byte) 0);
	}
}
