package com.renren.api.connect.android.c;

import java.util.List;

/**
 * Stands in for c.a of the obfuscated Renren Connect SDK, one user: a() id, b() name, c() sex,
 * d() birthday, e() picture, f() home places (c.c).
 */
public interface a {

    long a();

    String b();

    int c();

    String d();

    String e();

    List f();
}
