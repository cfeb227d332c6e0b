package com.renren.api.connect.android.c;

import java.util.ArrayList;

/**
 * Stands in for c.i of the obfuscated Renren Connect SDK, the users answer: a() = the users (c.a).
 */
public interface i {

    ArrayList a();
}
