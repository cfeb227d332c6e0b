/*
 * Checked exception that carries an integer API error code, with or without a message;
 * getErrorCode returns that code.
 */
package com.belvaren.massistant.service.social;

final class ApiException extends Exception {
	private int errorCode;

	ApiException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	ApiException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
