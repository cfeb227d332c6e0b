/*
 * When the animation it is attached to ends, it makes Main's main layout visible, so the content
 * appears only after that animation has finished.
 */
package com.belvaren.massistant;

import android.view.View;
import android.view.animation.Animation;

import com.belvaren.massistant.animation.AnimationEndListener;

/**
 * Показывает основной layout активити по окончании анимации.
 */
final class MainFadeInListener extends AnimationEndListener {

    private Main main;

    MainFadeInListener(Main paramMain) {
        this.main = paramMain;
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        this.main.mainLayout.setVisibility(View.VISIBLE);
    }
}
