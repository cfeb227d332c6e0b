package com.a.a;

import android.os.Bundle;

/**
 * Stands in for com.a.a.d of the obfuscated Facebook Android SDK, the listener of the sign-in
 * dialog: a(Bundle) signed in, a(e) Facebook error, a(a) dialog error, a() cancelled.
 */
public interface d {

    void a(Bundle values);

    void a(e error);

    void a(a error);

    void a();
}
