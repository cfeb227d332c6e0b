package com.belvaren.massistant.animation;

import java.util.HashMap;
import java.util.Map;

/**
 * What one gesture plays, per region ("all" when the gesture has no region): an animation code,
 * a named sequence, or both.
 */
public final class GestureAnimation {
    private Gesture gesture;
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> sequences = new HashMap<String, String>();

    public final void setGesture(Gesture gesture) {
        this.gesture = gesture;
    }

    public final Gesture getGesture() {
        return gesture;
    }

    public final void addAnimation(String region, String code) {
        codes.put(region, code);
    }

    public final void addSequence(String region, String sequence) {
        sequences.put(region, sequence);
    }

    /**
     * Null when the region has no code.
     */
    public final String getCode(String region) {
        return codes.get(region);
    }

    /**
     * The name of the sequence to queue, or null.
     */
    public final String getAnimations(String region) {
        return sequences.get(region);
    }
}
