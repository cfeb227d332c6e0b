/*
 * Wraps an Android GestureDetector whose GestureListener calls back into the owning touch
 * listener; events passed to dispatchTouch become fling, tap, long-press and scroll callbacks.
 */
package com.belvaren.massistant;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler {
    /**
     * GestureListener reaches the shared handler, screen size and animation controller through
     * this field.
     */
    final GestureTouchListener owner;
    /** The gesture detector */
    private GestureDetector gestureDetector;

    public GestureHandler(GestureTouchListener listener, Context context) {
        this.owner      = listener;
        gestureDetector = new GestureDetector(context, new GestureListener(this));
    }

    // Passes the event to the gesture detector
    public final void dispatchTouch(MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }
}
