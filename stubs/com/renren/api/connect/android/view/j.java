package com.renren.api.connect.android.view;

import android.os.Bundle;

import com.renren.api.connect.android.a.a;

/**
 * Stands in for view.j of the obfuscated Renren Connect SDK, the listener of the sign-in dialog:
 * a(Bundle) signed in, a(a) dialog error, a() cancelled, b(Bundle) refused.
 */
public interface j {

    void a(Bundle values);

    void a(a error);

    void a();

    void b(Bundle values);
}
