package com.belvaren.massistant.view;

import android.view.animation.Animation;

import com.belvaren.massistant.animation.AnimationEndListener;

/**
 * Listener called when previous animation is finished.
 */
final class AnimationEndHandler extends AnimationEndListener {
    private ViewUtil viewUtil;

    AnimationEndHandler(ViewUtil viewUtil) {
        super();
        this.viewUtil = viewUtil;
    }

    /**
     * Finish animating and run the pending move.
     *
     * @param animation ending animation, unused
     */
    @Override
    public final void onAnimationEnd(final Animation animation) {
        // The animating state is finished first, then the queued move runs.
        ViewUtil.stopAnimating(viewUtil);
        viewUtil.runPendingMove();
    }
}
