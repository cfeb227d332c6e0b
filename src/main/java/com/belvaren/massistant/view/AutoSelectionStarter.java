/*
 * Runnable that shows an auto-selection button's spinner and counter, then spins the spinner once
 * per second. A CountdownAnimationListener receives the animation events: it updates the counter
 * and fires the selection when the spinning ends.
 */
package com.belvaren.massistant.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Sets up countdown animation for auto-selection button.
 */
final class AutoSelectionStarter implements Runnable {
    final AutoSelectionButton button;

    AutoSelectionStarter(AutoSelectionButton button) {
        this.button = button;
    }

    /**
     * Setup countdown animation.
     */
    @Override
    public final void run() {
        button.spinner.setVisibility(View.VISIBLE);
        button.counterText.setVisibility(View.VISIBLE);
        // Turns counter-clockwise from 360 to 0 degrees around the spinner's own centre.
        final RotateAnimation animation = new RotateAnimation(
                360.0F, 0.0F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // The repeat count equals the countdown, so the animation plays countdown + 1 times; for
        // example, a countdown of 3 gives four one-second turns while the counter shows 3, 2, 1,
        // 0.
        animation.setRepeatCount(button.item.getCountdown());
        animation.setDuration(1000L);
        animation.setInterpolator(new LinearInterpolator());
        animation.setZAdjustment(0);
        animation.setAnimationListener(new CountdownAnimationListener(this));
        button.spinner.startAnimation(animation);
    }
}
