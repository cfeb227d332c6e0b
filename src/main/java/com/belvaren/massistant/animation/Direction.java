/*
 * Scroll directions, each carrying the sign sent as the increment.
 */
package com.belvaren.massistant.animation;

public enum Direction {
    LEFT(-1), RIGHT(1);

    public int increment;

    private Direction(final int increment) {
        this.increment = increment;
    }
}
