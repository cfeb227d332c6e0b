package com.belvaren.twitter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for TwitterAuthorizer of the maker's Twitter sign-in library (OAuth in a web view).
 * Twitter can't be reached here: every sign-in is reported cancelled, later on the main thread, as
 * a user closing the page would.
 */
public class TwitterAuthorizer {

    public TwitterAuthorizer(String consumerKey, String consumerSecret) {
    }

    public void authorize(Activity activity, final TwitterAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
