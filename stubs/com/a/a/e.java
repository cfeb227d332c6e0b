package com.a.a;

/**
 * Stands in for com.a.a.e of the obfuscated Facebook Android SDK: an error answer of Facebook,
 * with its code, a().
 */
public class e extends Exception {

    private final int code;

    public e(String message, int code) {
        super(message);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
