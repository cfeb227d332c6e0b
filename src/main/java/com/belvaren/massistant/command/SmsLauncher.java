/*
 * Opens the system SMS composer addressed to the recipient string passed to execute2.
 */
package com.belvaren.massistant.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.massistant.service.social.ActionCallback;
import com.belvaren.massistant.util.AppConfig;

/**
 * Opens the SMS composer for the given recipient.
 */
public final class SmsLauncher implements Action {
    public SmsLauncher(Context context) {
        appContext = context;
    }

    @Override
    public final void execute2(Object argument, ActionCallback callback) {
        // A non-String argument throws only when AppConfig reports a debuggable build; otherwise
        // the call does nothing.
        if (!(argument instanceof String)) {
            if (AppConfig.isDebuggable(appContext)) {
                throw new IllegalArgumentException("Invalid argument for sms");
            }
        } else {
            // The recipient is appended to the smsto: scheme, so an argument of 5551234 gives
            // smsto:5551234.
            final String url = "smsto:" + (String) argument;
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // Needed because Android will not start an activity from a non-Activity context unless
            // a new task is requested.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    private Context appContext;
}
