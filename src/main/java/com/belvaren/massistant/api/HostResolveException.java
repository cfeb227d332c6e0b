/*
 * Raised when a host lookup fails while the device is online.
 */
package com.belvaren.massistant.api;

public final class HostResolveException extends ApiException {
    public HostResolveException(String msg) {
        super(msg);
    }
}
