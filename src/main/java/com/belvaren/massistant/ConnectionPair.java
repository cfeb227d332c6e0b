package com.belvaren.massistant;

/**
 * Keeps a connection and the binder it received together as one value.
 */
final class ConnectionPair {
    final BoundServiceConnection connection;
    final ServiceBinder2 binder;

    ConnectionPair(BoundServiceConnection connection, ServiceBinder2 binder) {
        this.connection = connection;
        this.binder = binder;
    }
}
