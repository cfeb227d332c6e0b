/*
 * Checked exception for refill operations, which may wrap a cause, carry a message, or carry
 * neither.
 */
package com.belvaren.massistant.account.billing.payment;

public final class RefillException extends Exception {
	
	public RefillException(Throwable e) {
		super(e);
	}
	
	public RefillException(String text) {
		super(text);
	}
	
	public RefillException() {
		super();
	}
	
	// the second argument is ignored
	public RefillException(Throwable e, byte unused) {
		super(e);
	}
}
