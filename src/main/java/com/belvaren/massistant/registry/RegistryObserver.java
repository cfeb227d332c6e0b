/*
 * Callback a RegistryStore uses to report that its data changed.
 */
package com.belvaren.massistant.registry;

public interface RegistryObserver {
	public void onRegistryUpdated(RegistryStore source);
}
