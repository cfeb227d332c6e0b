package com.belvaren.massistant.dock;

/**
 * Hears the dock's hatch open and close.
 */
public interface OpeningListener {

    /**
     * @param opaque whether the basement is open, covering what lies behind
     */
    void onOpening(boolean opaque);

    void onClosing();
}
