package com.belvaren.massistant.animation;

import android.view.animation.Animation;

/**
 * An animation listener that only needs the end; applyFinalState is the step a chained animation
 * runs before it goes on.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void applyFinalState() {
    }
}
