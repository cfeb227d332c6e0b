/*
 * Carries the activity, permission list and auth listener so that RenrenService.login can post the
 * client call a(activity, permissions, callback) to the UI thread.
 */
package com.belvaren.massistant.service.social;

import android.app.Activity;

final class RenrenAuthRunnable implements Runnable {

    private RenrenService owner;
    private Activity activity;
    private String[] permissions;
    private RenrenAuthListener callback;

    RenrenAuthRunnable(RenrenService r, Activity a,
            String[] perms,
                       RenrenAuthListener l) {
        owner = r;
        activity = a;
        permissions = perms;
        callback = l;
    }

    @Override
    public final void run() {
        owner.client.a(activity, permissions, callback);
    }
}
