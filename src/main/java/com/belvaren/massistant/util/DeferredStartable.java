package com.belvaren.massistant.util;

/**
 * Work that waited for the network; ServiceRegistrar starts it when the network comes back.
 */
public interface DeferredStartable {
    void startPendingService();
}
