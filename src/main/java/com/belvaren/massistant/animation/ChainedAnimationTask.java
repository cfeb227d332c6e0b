/*
 * Unpacks the values that a ChainedAnimationListener captured and passes them to
 * BaseAnimationController.continueChain from the view's message queue.
 */
package com.belvaren.massistant.animation;

final class ChainedAnimationTask implements Runnable {
  private ChainedAnimationListener owner;
  
  ChainedAnimationTask(ChainedAnimationListener parent) {
    owner = parent;
  }
  
  @Override
  public final void run() {
    BaseAnimationController.continueChain(
          owner.owner, owner.view1, owner.view2, owner.view3, owner.next, owner.phase);
  }
}
