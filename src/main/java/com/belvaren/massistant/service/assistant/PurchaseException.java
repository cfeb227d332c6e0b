/*
 * Checked exception for repository failures; the ApiError is set only by the message-and-error
 * constructor and is null otherwise.
 */
package com.belvaren.massistant.service.assistant;

import com.belvaren.massistant.response.ApiError;

public final class PurchaseException extends Exception 
{
	private ApiError error;
	
	public PurchaseException(String message) {
		super(message);
	}
	
	public PurchaseException(Throwable e) {
		super(e);
	}
	
	public PurchaseException(String message, ApiError error) {
		this(message);
		this.error = error;
	}
	
	public ApiError getError() { return error; }
}
