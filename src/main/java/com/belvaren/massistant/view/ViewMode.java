package com.belvaren.massistant.view;

/**
 * View modes to be used within ViewUtil.
 */
public enum ViewMode {
    NORMAL_MODE(10), MANY_LETTERS_MODE(40);

    /**
     * Line count per mode: 10 in NORMAL_MODE, 40 in MANY_LETTERS_MODE.
     */
    int lineCount;

    ViewMode(final int lines) {
        this.lineCount = lines;
    }
}
