package com.belvaren.massistant.view;

/**
 * Enumerates possible input types for text fields.
 */
enum TextInputType {
    /**
     * Step tags are upper-cased before lookup, so "url" or "Phone" also match.
     */
    URL,
    EMAIL,
    PHONE,
    DIGITS;

}
