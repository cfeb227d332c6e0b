/*
 * Stops the Looper of whichever thread runs it; LooperThread.quit posts it so that thread's loop
 * ends after earlier queued work.
 */
package com.belvaren.massistant.util;

import android.os.Looper;

final class QuitLooperTask implements Runnable {
  @Override
  public final void run() {
    Looper.myLooper().quit();
  }
}
