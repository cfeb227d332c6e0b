/*
 * Immutable pairing of a state type with the view container that shows it; both fields are final
 * and are set only in the constructor.
 */
package com.belvaren.massistant.view;

import android.view.ViewGroup;

import com.belvaren.massistant.engine.StateType;

/**
 * Pairs a state type with its view container.
 */
final class ModeViewPair {
    private final StateType mode;

    private final ViewGroup container;

    public ModeViewPair(final StateType mode, final ViewGroup container) {
        super();
        this.mode = mode;
        this.container = container;
    }

    public final StateType getMode() {
        return mode;
    }


    public final ViewGroup getContainer() {
        return container;
    }
}
