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
  
  public ChainedAnimationListener(BaseAnimationController controller, View v1, View v2, View v3,
        AnimationEndListener l, int p) {
    super();
    owner = controller;
    view1 = v1;
    view2 = v2;
    view3 = v3;
    next = l;
    phase = p;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    // Applies the next step's final state first, then continues the chain from the view's queue
    // with the same views and phase.
    next.applyFinalState();
    view1.post(new ChainedAnimationTask(this));
  }
}
