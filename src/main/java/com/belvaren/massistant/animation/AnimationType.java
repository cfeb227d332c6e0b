package com.belvaren.massistant.animation;

/**
 * Whether the playing animation is a speaking one; NONE before the first animation.
 */
public enum AnimationType {
    NONE, SPEECH, NO_SPEECH
}
