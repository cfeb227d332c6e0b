/*
 * Posted to the UI thread by OdnoklassnikiService.login, it creates an OdnoklassnikiAuthDialog for
 * the activity and shows it, with the auth callback receiving the dialog's outcome.
 */
package com.belvaren.massistant.service.social;

import android.app.Activity;

import com.belvaren.odnoklassniki.OdnoklassnikiAuthDialog;

final class ShowAuthDialogRunnable implements Runnable {

    private OdnoklassnikiService service;
    private Activity activity;
    private OdnoklassnikiAuthCallback callback;

    ShowAuthDialogRunnable(OdnoklassnikiService owner, Activity a,
                           OdnoklassnikiAuthCallback authCallback) {
        service = owner;
        activity = a;
        callback = authCallback;
    }

    @Override
    public final void run() {
        new OdnoklassnikiAuthDialog(activity, callback).show();
    }
}
