package com.belvaren.sdk.monetization.error;

public class MonetizationException extends Exception {
	public MonetizationException(String s) {
		super(s);
	}

	public MonetizationException(String s, byte marker) {
		super(s);
	}
}
