/*
 * Sends a STOP_ACTION intent to this app's service, then asks Android to stop that service.
 */
package com.belvaren.massistant.command;

import android.content.Context;
import android.content.Intent;

import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Send a stop message to the mAssistant.
 */
public final class StopServiceAction implements Action {
    private final Context context;

    public StopServiceAction(Context context) {
        this.context = context;
    }

    @Override
    public final void execute2(Object argument, ActionCallback callback) {
        // stop service
        Intent i = new Intent("com.belvaren.massistant.STOP_ACTION");
        i.setPackage(context.getPackageName());
        // The same intent goes first to startService, which delivers the stop action to the
        // service, and then to stopService, which names the service to end.
        context.startService(i);
        context.stopService(i);
    }
}
