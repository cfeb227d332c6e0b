package com.belvaren.massistant.view;

import android.view.ViewGroup;

import com.belvaren.massistant.engine.StateType;

/**
 * Pairs a state type with its view container.
 */
final class ModeViewPair {
    /**
     * Both fields are final and set only in the constructor. Null values are stored as given.
     */
    private final StateType mode;

    private final ViewGroup container;

    public ModeViewPair(final StateType mode1, final ViewGroup container1) {
        super();
        this.mode = mode1;
        this.container = container1;
    }

    public final StateType getMode() {
        return mode;
    }


    public final ViewGroup getContainer() {
        return container;
    }
}
