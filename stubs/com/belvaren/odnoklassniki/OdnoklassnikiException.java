package com.belvaren.odnoklassniki;

/**
 * Stands in for the exception of the maker's Odnoklassniki client, with the API's error code.
 */
public class OdnoklassnikiException extends Exception {

    private final int code;

    public OdnoklassnikiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
