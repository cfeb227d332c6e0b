/*
 * A named thread that runs its own Looper and exposes a Handler for posting work onto it. Callers
 * start the thread, then call waitForHandler before any post, postDelayed, removeCallbacks or
 * quit, since those use the handler, which is null until run has created it. quit posts a
 * QuitLooperTask, so work queued before it still runs.
 */
package com.belvaren.massistant.util;

import android.os.Handler;
import android.os.Looper;

public final class LooperThread extends Thread {
  private Handler handler;

  public LooperThread(String threadName) {
    super(threadName);
  }

  @Override
  public final void run() {
    // Creating the handler and notifying under the same lock that waitForHandler waits on means a
    // waiter cannot miss the signal.
    synchronized (this) {
      Looper.prepare();
      handler = new Handler();
      notify();
    }
    Looper.loop();
  }

  public final void post(Runnable runnable) {
    handler.post(runnable);
  }

  public final void postDelayed(Runnable runnable) {
    // The delay is always 5000 ms.
    handler.postDelayed(runnable, 5000);
  }

  public final void removeCallbacks(Runnable runnable) {
    handler.removeCallbacks(runnable);
  }

  public final void quit() {
    handler.post(new QuitLooperTask());
  }

  public final void waitForHandler() {
    boolean interrupted = false;
    synchronized (this) {
      while (handler == null) {
        try {
          wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
          interrupted = true;
        }
      }
    }
    // Waiting continues through interrupts; the flag is restored afterwards so callers still see
    // it.
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }

}
