/*
 * Marks a non-login request that has no token. RequestHandler throws it and handles it in its own
 * catch.
 */
package com.belvaren.massistant.api;

final class TokenMissingException extends Exception {
    public TokenMissingException(String message) {
        super(message);
    }
}
