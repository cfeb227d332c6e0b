/*
 * An unchecked exception that carries only a message.
 */
package com.belvaren.massistant.service;

public final class NotImplementedException extends RuntimeException {

	public NotImplementedException(String message) {
		super(message);
	}
}
