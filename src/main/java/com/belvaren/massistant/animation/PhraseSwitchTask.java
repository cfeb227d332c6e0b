/*
 * Starts the phrase transition on the top layer. At position 2 it fades the current phrase out
 * over 1000 ms and moves toward the phrase copy in the middle layer. At any other position it
 * moves toward previousPhrase.
 */
package com.belvaren.massistant.animation;

import android.view.View;
import android.view.animation.Animation;

import com.belvaren.massistant.R;

final class PhraseSwitchTask implements Runnable {
  final BaseAnimationController owner;
  
  PhraseSwitchTask(BaseAnimationController controller) {
    owner = controller;
  }

  @Override
  public final void run() {
    View previousPhrase = owner.middleLayer.findViewById(R.id.previousPhrase);
    View currentPhrase = owner.topLayer.findViewById(R.id.currentPhraseScroll);
    Animation transitionShow;
    if (owner.position == 2) {
      currentPhrase.startAnimation(BaseAnimationController.createFade(1, 0, 1000));
      View phraseSnapshot = owner.middleLayer.findViewById(R.id.currentPhraseScroll);
      transitionShow = BaseAnimationController.createPhraseTransition(currentPhrase, phraseSnapshot, false);
    } else {
      transitionShow = BaseAnimationController.createPhraseTransition(currentPhrase, previousPhrase, true);
    }
    // The end listener reads position again, so if position changes while the transition runs,
    // that change decides whether reset happens.
    transitionShow.setAnimationListener(new PhraseAnimationEndListener(this));
    owner.topLayer.startAnimation(transitionShow);
  }
}
