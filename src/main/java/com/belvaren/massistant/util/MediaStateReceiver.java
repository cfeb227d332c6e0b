package com.belvaren.massistant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the monitor's listener when the card comes or goes; repeated broadcasts of the same state
 * are not passed on.
 */
final class MediaStateReceiver extends BroadcastReceiver {
    private final MediaStateMonitor monitor;

    MediaStateReceiver(MediaStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean mounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
        if (mounted == monitor.mounted) {
            return;
        }
        monitor.mounted = mounted;
        SdCardListener listener = monitor.listener;
        if (listener == null) {
            return;
        }
        if (mounted) {
            listener.onCardMounted();
        } else {
            listener.onCardUnmounted();
        }
    }
}
