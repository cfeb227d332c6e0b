package com.belvaren.massistant.dock;

/**
 * A listener for opacity changes of the dock.
 */
public interface OpacityListener {

    /**
     * Called when the opacity changes to opaque.
     */
    void onOpaque();

    /**
     * Called when the opacity changes to translucent.
     */
    void onTranslucent();
}
