/*
 * Callback that is handed an AnimationLibrary when the animation changes.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.animation.AnimationLibrary;

public interface AnimationChangeListener {

    void onAnimationChanged(AnimationLibrary animation);
}
