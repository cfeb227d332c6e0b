/*
 * Runs on the view's thread and redraws only while the view is alive and PrepareFrameTask has a
 * decoded bitmap ready.
 */
package com.belvaren.massistant.animation;

final class InvalidateTask implements Runnable {
  
  private FrameAnimator animator;
  
  InvalidateTask(FrameAnimator parent) {
    animator = parent;
  }
  
  @Override
  public final void run() {
    GirlView view = (GirlView) animator.viewRef.get();
    if (view != null && animator.currentBitmap != null) {
      view.invalidate();
    }
  }
}
