package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for com.tapjoy.TapjoyReferralTracker, the install-referrer receiver of the Tapjoy ad
 * SDK (not served by any registry): a plain stand-in that does nothing with the broadcast.
 */
public final class TapjoyReferralTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
