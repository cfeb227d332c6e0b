package com.renren.api.connect.android.c;

/**
 * Stands in for c.h of the obfuscated Renren Connect SDK, the users request: user ids and fields.
 */
public class h {

    public h(String[] uids, String fields) {
    }
}
