package com.belvaren.massistant.engine;

/**
 * Position of a React's button on its Screen.
 */
public enum ReactPosition {
    FIRST, SECOND, LAST, PENULT
}
