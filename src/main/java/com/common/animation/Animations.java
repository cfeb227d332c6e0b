package com.common.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class Animations {
    /** Length of fadeIn(), in ms. */
    private static final long FADE_IN_MS = 400;

    private Animations() {
    }

    /** From opaque to transparent; the caller hides the view. */
    public static Animation fadeOut(long durationMs) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(durationMs);
        return animation;
    }

    public static Animation fadeIn() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_IN_MS);
        return animation;
    }
}
