/*
 * Drives playback on the worker thread. Each tick queues a redraw when a bitmap is ready, queues
 * the next decode, and reschedules itself 75 ms later, which is about 13 frames per second.
 */
package com.belvaren.massistant.animation;

final class FrameTickTask implements Runnable {
  
  private FrameAnimator animator;
  
  FrameTickTask(FrameAnimator parent) {
    animator = parent;
  }

  @Override
  public final void run() {
    GirlView view = (GirlView) animator.viewRef.get();
    if (animator.currentBitmap != null && view != null) {
      view.post(animator.invalidateTask);
    }

    // Once the view is gone, this stops the worker instead of rescheduling.
    if (view == null) {
      animator.requestStop();
      return;
    }

    animator.handler.post(animator.prepareFrameTask);
    animator.handler.postDelayed(animator.frameTick, 75);
  }
}
