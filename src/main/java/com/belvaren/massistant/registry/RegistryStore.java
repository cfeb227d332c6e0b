/*
 * The contract for a key/value source that RegistryManager pulls into, pushes from and observes.
 */
package com.belvaren.massistant.registry;

import java.util.Map;

public interface RegistryStore {
	public void setObserver(RegistryObserver observer);
	public void saveAll(Map data);
	public Map loadAll();
}
