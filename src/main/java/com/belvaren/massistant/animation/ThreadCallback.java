/*
 * Receives the AnimationPlayer once its animation thread has built it.
 */
package com.belvaren.massistant.animation;

public interface ThreadCallback {
    void onReady(AnimationPlayer handler);
}
