/*
 * Receiver that latches a flag once a back-press broadcast arrives; callers register it using the
 * filter from getFilter() and poll isBackPressed().
 */
package com.belvaren.massistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class BackPressReceiver extends BroadcastReceiver {
    private final IntentFilter filter;
    /**
     * Latched: set to true on the first matching broadcast and not cleared anywhere in this class.
     */
    private boolean backPressed = false;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.belvaren.massistant.ACTION_BACK_PRESSED")) {
            this.backPressed = true;
        }
    }

    public final IntentFilter getFilter() {
        return filter;
    }

    public BackPressReceiver() {
        this.filter = new IntentFilter("com.belvaren.massistant.ACTION_BACK_PRESSED");
    }

    public final boolean isBackPressed() {
        return this.backPressed;
    }
}
