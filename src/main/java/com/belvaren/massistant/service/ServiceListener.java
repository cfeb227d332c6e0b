/*
 * A callback contract for keyed events, Position states and reset.
 */
package com.belvaren.massistant.service;

public interface ServiceListener {

	public void onEvent(ServiceObserver source, String key);

	public Position[] getStates();

	public void reset();
}
