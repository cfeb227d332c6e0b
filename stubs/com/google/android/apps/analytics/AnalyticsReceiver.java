package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for com.google.android.apps.analytics.AnalyticsReceiver, the install-referrer
 * receiver of the old Google Analytics SDK for Android (not served by any registry): a plain
 * stand-in that does nothing with the broadcast.
 */
public final class AnalyticsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
