package com.belvaren.massistant.view;

/**
 * View modes to be used within ViewUtil.
 */
public enum ViewMode {
    NORMAL_MODE(10), MANY_LETTERS_MODE(40);

    /**
     * Right margin of a history phrase, in dp: 10 in NORMAL_MODE, 40 in MANY_LETTERS_MODE.
     */
    int rightMarginDp;

    ViewMode(final int marginDp) {
        this.rightMarginDp = marginDp;
    }
}
