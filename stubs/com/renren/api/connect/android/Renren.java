package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renren.api.connect.android.c.b;
import com.renren.api.connect.android.c.h;
import com.renren.api.connect.android.c.i;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;
import com.renren.api.connect.android.view.j;

/**
 * Stands in for Renren, the client of the obfuscated Renren Connect SDK: a(activity, permissions,
 * listener) = sign in, a(context) = load the stored session, b(context) = log out, a() = session
 * valid, e() = session key, f() = access token, g() = user id, and the API calls a(feed),
 * a(friend ids request), a(users request). Renren can't be reached here: a sign-in is reported
 * cancelled, later on the main thread, as a user closing the dialog would; there is no session,
 * and every API call fails with the SDK's exception a.c.
 */
public class Renren {

    public Renren(String apiKey, String secret, String appId, Context context) {
    }

    public void a(Activity activity, String[] permissions, final j listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    public void a(Context context) {
    }

    public void b(Context context) {
    }

    public boolean a() {
        return false;
    }

    public String e() {
        return null;
    }

    public String f() {
        return null;
    }

    public long g() {
        return 0;
    }

    public com.renren.api.connect.android.feed.c a(FeedPublishRequestParam param) throws com.renren.api.connect.android.a.c {
        throw unreachable("feed.publishFeed");
    }

    public b a(Object parser) throws com.renren.api.connect.android.a.c {
        throw unreachable("friends.getFriends");
    }

    public i a(h request) throws com.renren.api.connect.android.a.c {
        throw unreachable("users.getInfo");
    }

    private static com.renren.api.connect.android.a.c unreachable(String method) {
        return new com.renren.api.connect.android.a.c("Renren is not reachable: " + method, -1);
    }
}
