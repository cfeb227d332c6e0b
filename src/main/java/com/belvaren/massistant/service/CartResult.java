/*
 * Maps cart outcomes to lower-case strings: toString returns the string and fromValue turns it
 * back into the constant.
 */
package com.belvaren.massistant.service;

public enum CartResult {
    OK("ok"),
    
    PAID("paid"),
    
    LATER("later");

    private CartResult(String result) {
            value = result;
    }

    private final String value;

    @Override
    public final String toString() {
            return value;
    }

    public static CartResult fromValue(String value) {
            for (CartResult result: values()) {
                    if (result.value.equals(value))
                            return result;
            }

            // Unknown or null input gives null rather than an exception.
            return null;
    }
}
