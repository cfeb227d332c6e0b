/*
 * Holds a service connection together with the binder it received, queued through
 * addPendingBinding while the service has not yet started.
 */
package com.belvaren.massistant;

final class ConnectionPair {
    final BoundServiceConnection connection;
    final AssistantServiceBinder binder;

    ConnectionPair(BoundServiceConnection connection, AssistantServiceBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }
}
