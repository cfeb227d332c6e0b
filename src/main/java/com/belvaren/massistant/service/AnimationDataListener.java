package com.belvaren.massistant.service;

import com.belvaren.massistant.animation.AnimationSet2;

public interface AnimationDataListener {

    /**
     * Receives animation data as it becomes available.
     */
    void onDataChanged(AnimationSet2 animationData);
}
