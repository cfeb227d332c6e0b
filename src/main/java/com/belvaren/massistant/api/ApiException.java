/*
 * Checked base type for errors raised by the API client.
 */
package com.belvaren.massistant.api;

public class ApiException extends Exception {
    public ApiException(String msg) {
        super(msg);
    }
}
