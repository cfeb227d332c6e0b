package com.renren.api.connect.android.a;

/**
 * Stands in for a.c of the obfuscated Renren Connect SDK: an error answer of Renren, with its
 * code, b().
 */
public class c extends Exception {

    private final int code;

    public c(String message, int code) {
        super(message);
        this.code = code;
    }

    public int b() {
        return code;
    }
}
