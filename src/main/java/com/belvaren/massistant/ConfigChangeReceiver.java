/*
 * Watches configuration-change broadcasts and kills the whole process when the service's language
 * no longer matches the language recorded at construction. register must be called before any
 * broadcast arrives, and unregister undoes it.
 */
package com.belvaren.massistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import java.util.Locale;

final class ConfigChangeReceiver extends BroadcastReceiver {
    private Locale locale;
    private MAssistantService service;

    public ConfigChangeReceiver(MAssistantService serv) {
        service = serv;
        // The baseline is captured once, so each broadcast is compared with the starting language,
        // not with the previous broadcast.
        locale = service.getResources().getConfiguration().locale;
    }

    final public void onReceive(Context ctx, Intent intent) {
        // Only the three-letter ISO language codes are compared, so en_US changing to en_GB (both
        // "eng") keeps the process alive.
        Locale curLocale = service.getResources().getConfiguration().locale;
        // Kill the process when the system language has changed
        if (!curLocale.getISO3Language().equals(locale.getISO3Language())) {
            Process.killProcess(Process.myPid());
        }
    }

    public void register() {
        service.registerReceiver(this, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
    }

    public void unregister() {
        service.unregisterReceiver(this);
    }
}
