/*
 * Runs owner.owner.handleLoginBundle on a background thread and stores its outcome in
 * owner.loggedIn, forcing false on any exception.
 */
package com.belvaren.massistant.service.social;

import android.os.Bundle;

final class OdnoklassnikiLoginThread extends Thread {

    private FacebookCallback owner;
    private Bundle bundle;

    OdnoklassnikiLoginThread(FacebookCallback owner, Bundle b) {
        super();
        this.owner = owner;
        bundle = b;
    }

    @Override
    public final void run() {
        try {
            owner.loggedIn = owner.owner.handleLoginBundle(bundle);

            final ActionCallback l = owner.owner.callback;
        }
        catch(Exception e) {
            owner.loggedIn = false;
        }
        finally {
            // notifyLock runs in finally so a waiter is released on both success and failure.
            owner.owner.notifyLock();
        }
    }
}
