/*
 * Deferred task that asks a ViewUtil to show a bubble again for the view, image and state type
 * captured at construction. It does this only if ViewUtil's static instance is still set when it
 * runs.
 */
package com.belvaren.massistant.view;

import android.view.View;
import android.widget.ImageView;

import com.belvaren.massistant.engine.StateType;

/**
 * Calls showBubble() while ViewUtil is still active.
 */
final class ImageRefreshTask implements Runnable {
    private ViewUtil viewUtil;
    private View view;
    private ImageView image;
    private StateType mode;

    ImageRefreshTask(ViewUtil viewUtil, View view, ImageView image, StateType mode) {
        this.viewUtil = viewUtil;
        this.view = view;
        this.image = image;
        this.mode = mode;
    }

    /**
     * Call showBubble().
     */
    @Override
    public final void run() {
        // Checks the static instance rather than the captured viewUtil, so a task posted before
        // that instance was cleared does nothing.
        if (ViewUtil.instance != null) {
            viewUtil.showBubble(view, image, mode);
        }
    }
}
