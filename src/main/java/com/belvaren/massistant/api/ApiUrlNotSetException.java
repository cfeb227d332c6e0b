/*
 * Raised when an endpoint needs the API host before one is stored.
 */
package com.belvaren.massistant.api;

public final class ApiUrlNotSetException extends ApiException {
    public ApiUrlNotSetException(String msg) {
        super(msg);
    }
}
