/*
 * Shuts the frame worker down from its own thread. It cancels the pending tick and decode, clears
 * the shared handler and frames, removes any queued redraw from the view, and quits the looper.
 */
package com.belvaren.massistant.animation;

import android.os.Looper;

final class StopFrameTask implements Runnable {

  private FrameAnimator animator;
  
  StopFrameTask(FrameAnimator parent) {
    animator = parent;
  }

  @Override
  public final void run() {
    animator.handler.removeCallbacks(animator.frameTick);
    animator.handler.removeCallbacks(animator.prepareFrameTask);
    // Clearing the handler turns later requestStop calls into no-ops.
    animator.handler = null;
    animator.frames = null;
    GirlView view = (GirlView) animator.viewRef.get();
    if (view != null) {
      view.removeCallbacks(animator.invalidateTask);
    }
    // Must run on the worker thread, because quitting this looper is what makes Looper.loop in
    // ThreadBodyTask return.
    Looper.myLooper().quit();
  }
}
