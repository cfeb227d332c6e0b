/*
 * Decodes the next frame on the worker thread. It either advances the current sequence or, when
 * that sequence is exhausted, starts the next code's sequence in cyclic order. It then hands the
 * bitmap to the view.
 */
package com.belvaren.massistant.animation;

final class PrepareFrameTask implements Runnable {

  private FrameAnimator animator;
  
  PrepareFrameTask(FrameAnimator parent) {
    animator = parent;
  }

  @Override
  public final void run() {
    GirlView view = (GirlView) animator.viewRef.get();
    if (view != null) {
      // Cleared before decoding, so redraw tasks skip the view until the new bitmap is ready.
      animator.currentBitmap = null;
      if (animator.currentFrame == null || !animator.currentFrame.advance()) {
        animator.frameIndex++;
        // Wraps around: with 3 codes the index runs 0, 1, 2, 0. frames must be non-empty, or the
        // modulo throws.
        animator.frameIndex %= animator.frames.length;
        animator.currentFrame = animator.frames[animator.frameIndex].getAnimation().createSequence();
        // Advances once so the new sequence sits on its first frame before decoding.
        boolean debult = animator.currentFrame.advance();
      }
      animator.currentBitmap = animator.currentFrame.decodeFrame(view.getContext(), animator.decodeOptions);
      view.setBitmap(animator.currentBitmap);
    } else {
      animator.requestStop();
    }
  }
}
