package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Stands in for com.a.a.b, the client of the obfuscated Facebook Android SDK: a(activity,
 * permissions, listener) = sign in, b(token) = set the access token, a() = session valid,
 * a(path[, params, method]) = Graph API request, a(context) = log out. Facebook can't be reached
 * here: a sign-in is reported cancelled, later on the main thread, as a user closing the dialog
 * would; every request fails with IOException.
 */
public class b {

    private String token;

    public b(String appId) {
    }

    public void a(Activity activity, String[] permissions, final d listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    public void b(String accessToken) {
        token = accessToken;
    }

    public boolean a() {
        return token != null;
    }

    public String a(String graphPath) throws IOException {
        return a(graphPath, new Bundle(), "GET");
    }

    public String a(String graphPath, Bundle params, String httpMethod) throws IOException {
        throw new IOException("Facebook is not reachable: " + graphPath);
    }

    public void a(Context context) throws IOException {
        token = null;
    }
}
