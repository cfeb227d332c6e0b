/*
 * Body of the frame worker thread. It prepares a looper, publishes a handler, queues the first
 * decode ahead of the first tick, and blocks in the loop until StopFrameTask quits it.
 */
package com.belvaren.massistant.animation;

import android.os.Handler;
import android.os.Looper;

final class ThreadBodyTask implements Runnable {

  private FrameAnimator animator;
  
  ThreadBodyTask(FrameAnimator parent) {
    animator = parent;
  }

  @Override
  public final void run() {
    Looper.prepare();
    // Created after prepare, so the handler is bound to this thread's looper.
    animator.handler = new Handler();
    animator.handler.post(animator.prepareFrameTask);
    animator.handler.post(animator.frameTick);
    Looper.loop();
  }
}
