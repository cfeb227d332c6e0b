package com.belvaren.massistant.service;

import com.belvaren.massistant.animation.AnimationData;

public interface AnimationDataListener {

    /**
     * Receives animation data as it becomes available.
     */
    void onAnimationData(AnimationData animationData);
}
