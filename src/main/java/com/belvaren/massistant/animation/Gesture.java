package com.belvaren.massistant.animation;

/**
 * The gestures on the character; AnimationAttributeSet.xml names them by these constants.
 */
public enum Gesture {
    TOUCH, ROTATE, SWIPE_LEFT, SWIPE_RIGHT, SWIPE_DOWN
}
