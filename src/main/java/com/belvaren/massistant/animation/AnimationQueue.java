package com.belvaren.massistant.animation;

import java.util.LinkedList;

/**
 * The animations waiting to play, first in first out.
 */
public final class AnimationQueue extends LinkedList<AnimationCode> {

    public final void addAnimation(AnimationCode animation) {
        addLast(animation);
    }

    /**
     * Null when the queue is empty.
     */
    public final AnimationCode nextAnimation() {
        return pollFirst();
    }
}
