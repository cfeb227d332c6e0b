/*
 * Resets the controller when the phrase transition ends, but only if its position is 2 at that
 * moment; at any other position, nothing is done.
 */
package com.belvaren.massistant.animation;

import android.view.animation.Animation;

final class PhraseAnimationEndListener extends AnimationEndListener {
  private PhraseSwitchTask owner;

  PhraseAnimationEndListener(PhraseSwitchTask parent) {
    owner = parent;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    if (owner.owner.position == 2) {
      owner.owner.reset();
    }
  }
}
