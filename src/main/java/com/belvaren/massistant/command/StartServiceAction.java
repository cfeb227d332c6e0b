/*
 * Asks this app's own service to start by sending an explicit START_ACTION intent that carries the
 * argument as a URL extra.
 */
package com.belvaren.massistant.command;

import android.content.Context;
import android.content.Intent;

import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Send a start message to the mAssistant.
 */
public final class StartServiceAction implements Action {
    private final Context context;

    public StartServiceAction(Context context) {
        this.context = context;
    }

    @Override
    public final void execute2(Object argument, ActionCallback callback) {
        // start mAssistant
        Intent intent = new Intent("com.belvaren.massistant.START_ACTION");
        // Setting the package keeps the intent inside this app.
        intent.setPackage(context.getPackageName());
        // String.valueOf turns a null argument into the text "null".
        intent.putExtra("com.belvaren.massistant.URL", String.valueOf(argument));
        context.startService(intent);
    }
}
