package com.belvaren.massistant.animation;

import com.belvaren.massistant.animation.config.AnimationListItem;
import com.belvaren.massistant.view.AnimationTypeEntry;

import java.util.Map;

/**
 * One frame list of an animation type, with the touch regions and gestures that hold while it
 * plays: the set's own first, then the type's, then the global ones.
 */
public final class AnimationTrack {
    private final AnimationLibrary library;
    private final AnimationInfo info;
    private final AnimationTypeEntry type;
    private final AnimationListItem list;
    private final AnimationItem dependent;

    AnimationTrack(AnimationLibrary library, AnimationInfo info, AnimationTypeEntry type, AnimationListItem list,
                   AnimationItem dependent) {
        this.library = library;
        this.info = info;
        this.type = type;
        this.list = list;
        this.dependent = dependent;
    }

    /**
     * Cell index to Region.
     */
    public final Map getFrameMap() {
        Map regions = library.getAnimationSet().getRegions();
        if (regions == null) regions = info.getRegions();
        return regions != null ? regions : library.getAttributeSet().getRegions();
    }

    /**
     * Gesture to GestureAnimation.
     */
    public final Map getIndexMap() {
        Map gestures = library.getAnimationSet().getGestures();
        if (gestures == null) gestures = info.getGestures();
        return gestures != null ? gestures : library.getAttributeSet().getGestures();
    }

    /**
     * A new sequence at the first frame, stepping forward.
     */
    public final FrameSequence getSequence() {
        return new FrameSequence(library, type, list.getName(), list.getCount(), 0);
    }

    /**
     * A new sequence before the first frame, for callers that advance before each decode.
     */
    public final FrameSequence createSequence() {
        return new FrameSequence(library, type, list.getName(), list.getCount(), -1);
    }

    public final int getFrameCount() {
        return list.getCount();
    }

    public final int getLastPosition() {
        return list.getCount() - 1;
    }

    public final AnimationItem getDependentAnimation() {
        return dependent;
    }
}
