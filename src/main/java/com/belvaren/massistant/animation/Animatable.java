package com.belvaren.massistant.animation;

import java.util.Map;

/**
 * Something that carries touch regions (cell index to Region) and gestures (Gesture to
 * GestureAnimation): the global attribute set, one animation type, or a downloaded set.
 */
public abstract class Animatable {
    Map gestures;
    Map regions;

    public final void setGestures(Map gestures) {
        this.gestures = gestures;
    }

    public final void setRegions(Map regions) {
        this.regions = regions;
    }

    public final Map getGestures() {
        return gestures;
    }

    public final Map getRegions() {
        return regions;
    }
}
