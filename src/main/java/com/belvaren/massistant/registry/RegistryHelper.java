/*
 * An empty package-private class that RegistryManager creates and keeps.
 */
package com.belvaren.massistant.registry;

final class RegistryHelper {
	
}
