package com.renren.api.connect.android.a;

/**
 * Stands in for a.a of the obfuscated Renren Connect SDK: the error of a dialog that could not
 * load its page.
 */
public class a {
}
