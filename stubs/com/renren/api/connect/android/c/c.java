package com.renren.api.connect.android.c;

/**
 * Stands in for c.c of the obfuscated Renren Connect SDK, a place: a() country, b() city.
 */
public interface c {

    String a();

    String b();
}
