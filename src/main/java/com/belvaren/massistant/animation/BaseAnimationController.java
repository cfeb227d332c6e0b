package com.belvaren.massistant.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Plays the move of a given answer into the history. The layers are found by the ids Main gives
 * them: 42 the history on show (top), 43 the incoming history (middle), 44 the answer panel
 * (bottom). position is the dialog level; the done listener hears the end once.
 */
public abstract class BaseAnimationController {
    static final String TAG = BaseAnimationController.class.getSimpleName();

    View target;
    ViewGroup topLayer;
    ViewGroup middleLayer;
    ViewGroup bottomLayer;
    Context context;
    int position;
    private AnimationEndListener done;

    public void start(ViewGroup root, AnimationEndListener done, int level) {
        this.done = done;
        this.position = level;
        context = root.getContext();
        topLayer = (ViewGroup) root.findViewById(42);
        middleLayer = (ViewGroup) root.findViewById(43);
        bottomLayer = (ViewGroup) root.findViewById(44);
        topLayer.post(new PhraseSwitchTask(this));
        playAnimation();
    }

    protected abstract void playAnimation();

    final void reset() {
        AnimationEndListener listener = done;
        done = null;
        if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Moves the view onto dest, then lets next apply its final state and end.
     */
    final void animateIn(View moving, View v2, TextView dest, AnimationEndListener next) {
        Animation move = createPhraseTransition(moving, dest, false);
        move.setAnimationListener(new ChainedAnimationListener(this, moving, v2, dest, next, 1));
        moving.startAnimation(move);
    }

    static void continueChain(BaseAnimationController controller, View v1, View v2, View v3,
                              AnimationEndListener next, int phase) {
        next.onAnimationEnd(null);
    }

    final Animation createFadeAnimation(float from, float to, int duration, boolean fillAfter) {
        Animation fade = createFade(from, to, duration);
        fade.setFillAfter(fillAfter);
        return fade;
    }

    static Animation createFade(float from, float to, int duration) {
        Animation fade = new AlphaAnimation(from, to);
        fade.setDuration(duration);
        return fade;
    }

    /**
     * A one-second move by the distance between the two views on screen.
     */
    static Animation createPhraseTransition(View from, View to, boolean fillAfter) {
        int[] start = new int[2];
        int[] end = new int[2];
        from.getLocationOnScreen(start);
        to.getLocationOnScreen(end);
        Animation move = new TranslateAnimation(0, end[0] - start[0], 0, end[1] - start[1]);
        move.setDuration(1000);
        move.setFillAfter(fillAfter);
        return move;
    }
}
