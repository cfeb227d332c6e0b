package com.belvaren.massistant.animation;

/**
 * Marks what an AnimationTrack may depend on.
 */
public interface AnimationItem {
}
