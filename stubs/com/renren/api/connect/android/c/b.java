package com.renren.api.connect.android.c;

/**
 * Stands in for the friend ids answer of the obfuscated Renren Connect SDK: a() = the ids.
 */
public interface b {

    long[] a();
}
