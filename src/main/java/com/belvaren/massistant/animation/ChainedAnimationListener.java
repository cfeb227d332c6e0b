/*
 * When an animation ends, applies the next listener's final state first. It then posts a
 * ChainedAnimationTask to view1, which passes the stored views, listener and phase to
 * BaseAnimationController.continueChain after the current callback has returned.
 */
package com.belvaren.massistant.animation;

import android.view.View;
import android.view.animation.Animation;

final class ChainedAnimationListener extends AnimationEndListener {
  final BaseAnimationController owner;
  View view1;
  View view2;
  View view3;
  AnimationEndListener next;
  int phase;
  
  public ChainedAnimationListener(BaseAnimationController controller, View view1, View view2,
        View view3, AnimationEndListener next, int phase) {
    super();
    owner = controller;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.next = next;
    this.phase = phase;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    next.applyFinalState();
    view1.post(new ChainedAnimationTask(this));
  }
}
