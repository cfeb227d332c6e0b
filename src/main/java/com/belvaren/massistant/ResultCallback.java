/*
 * Receives a named event together with its parameters as one string.
 */
package com.belvaren.massistant;

public interface ResultCallback {

	public void onEvent(final String eventName, final String params);
}
