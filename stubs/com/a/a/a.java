package com.a.a;

/**
 * Stands in for com.a.a.a of the obfuscated Facebook Android SDK: the error of a dialog that could
 * not load its page.
 */
public class a {
}
