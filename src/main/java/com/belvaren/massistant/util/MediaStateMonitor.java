/*
 * Watches external storage (SD card) events while a listener is attached. Setting a listener
 * registers a broadcast receiver for the media actions and records whether storage is currently
 * mounted; clearing it unregisters. The receiver is built with this monitor and so can reach its
 * mounted and listener fields.
 */
package com.belvaren.massistant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

public final class MediaStateMonitor {
  private BroadcastReceiver receiver = new MediaStateReceiver(this);

  private Context context;
  private IntentFilter filter;
  /**
   * Read-only mounts also count as mounted.
   */
  boolean mounted;

  SdCardListener listener;

  public MediaStateMonitor(Context context) {
    this.context = context;

    filter = new IntentFilter();
    filter.addAction(Intent.ACTION_MEDIA_CHECKING);
    filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    filter.addAction(Intent.ACTION_MEDIA_EJECT);
    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_SHARED);
    // Media intents carry a file: URI for the mount point, and a filter without a matching scheme
    // would not receive them.
    filter.addDataScheme("file");
  }

  /**
   * The receiver is registered only on a change from no listener to one, and unregistered only on
   * the reverse. Swapping one listener for another keeps the registration, and clearing twice does
   * not unregister twice.
   */
  public final void setListener(SdCardListener listener) {
    if (listener == null) {
      if (this.listener != null) {
        context.unregisterReceiver(receiver);
      }
    } else {
      if (this.listener == null) {
        context.registerReceiver(receiver, filter);

        String state = Environment.getExternalStorageState();
        mounted =
            Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
                .equals(state);
      }
    }

    this.listener = listener;
  }

}
