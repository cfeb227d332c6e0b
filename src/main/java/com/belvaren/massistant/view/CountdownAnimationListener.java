package com.belvaren.massistant.view;

import android.view.animation.Animation;

import com.belvaren.massistant.engine.StateType;

/**
 * Listens to animation events in auto-selection button
 * and perform visual button changes.
 */
final class CountdownAnimationListener implements Animation.AnimationListener {
    private int count;
    private AutoSelectionStarter starter;

    CountdownAnimationListener(AutoSelectionStarter autoSelectionStarter) {
        this.starter = autoSelectionStarter;
    }

    /**
     * Set starting value for auto-selection counter.
     */
    @Override
    public final void onAnimationStart(final Animation animation) {
        // The counter starts at the countdown and drops by one per repeat. For example, 5 shows 5,
        // 4, 3, 2, 1, 0.
        count = starter.button.item.getCountdown();
        starter.button.counterText.setText(Integer.toString(count));
    }

    /**
     * Called on each animation repeat, decrements auto-selection counter.
     */
    @Override
    public final void onAnimationRepeat(final Animation animation) {
        count--;
        starter.button.counterText.setText(Integer.toString(count));
    }

    /**
     * Animation ends after several circles. Clicks auto-selection button.
     */
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // No selection is made if the button was already stopped. stop() runs first, so the action
        // is handled once.
        if (!starter.button.stopped) {
            starter.button.stop();
            starter.button.handler.onDialogAction(StateType.SELECT, starter.button,
                    starter.button.item.getIndex(), null);
        }
    }
}
