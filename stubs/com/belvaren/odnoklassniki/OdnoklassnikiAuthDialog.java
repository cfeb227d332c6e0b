package com.belvaren.odnoklassniki;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the sign-in dialog of the maker's Odnoklassniki client. Odnoklassniki can't be
 * reached here: show() reports the sign-in cancelled, later on the main thread, as a user closing
 * the dialog would.
 */
public class OdnoklassnikiAuthDialog {

    private final OdnoklassnikiAuthListener listener;

    public OdnoklassnikiAuthDialog(Activity activity, OdnoklassnikiAuthListener listener) {
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
