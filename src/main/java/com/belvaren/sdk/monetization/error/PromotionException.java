package com.belvaren.sdk.monetization.error;

public final class PromotionException extends MonetizationException {
	public PromotionException(final String p) {
		super(p, (byte) 0);
	}
}
