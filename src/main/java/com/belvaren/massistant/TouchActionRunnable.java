package com.belvaren.massistant;

import android.view.MotionEvent;

import com.belvaren.massistant.animation.Gesture;
import com.belvaren.massistant.animation.GestureAnimation;

import java.util.Map;

/**
 * Starts a rotation from the detector. It seeds the position fields, plays the rotate code and,
 * for a scroll, also rotates.
 */
final class TouchActionRunnable implements Runnable {
    private GestureTouchListener owner;
    /** The start and end events */
    private final MotionEvent startEvent, endEvent;

    /**
     * Constructor to set up the rotation.
     * @param e the start or press event
     */
    public TouchActionRunnable(GestureTouchListener listener, final MotionEvent e) {
        // The single-event form comes from a long press. It plays the code only and does not
        // rotate.
        this(listener, e, null);
    }

    /**
     * Constructor to set up the rotation.
     * @param listener the touch listener that owns this runnable
     * @param startEvent the start event
     * @param endEvent the end event
     */
    public TouchActionRunnable(GestureTouchListener listener, final MotionEvent startEvent, final MotionEvent endEvent) {
        owner               = listener;
        this.startEvent     = startEvent;
        this.endEvent       = endEvent;
    }

    // See superclass for documentation
    @Override
    public final void run() {
        // Seeding these lets later ACTION_MOVE deltas measure from the press point. This happens
        // even when the activity is busy.
        owner.lastEventTime = startEvent.getEventTime();
        owner.previousX = startEvent.getX();
        // If the activity is not busy
        if (!owner.activity.isBusy()) {
            final Map controllerMap = owner.animationController.getRegionMap();
            if (controllerMap!=null && !controllerMap.isEmpty()) {
                // Get the animations
                final GestureAnimation actionMap = (GestureAnimation)controllerMap.get(Gesture.ROTATE);
                if (actionMap!=null) {
                    // Choose the rotate response
                    final String animation = actionMap.getCode("all");
                    owner.animationController.playCode(animation);
                    if (endEvent!=null) {
                        owner.lastEventTime = endEvent.getEventTime();
                        // The position moves to the end event, so the next move measures from
                        // there.
                        owner.previousX = endEvent.getX();
                        // Handle the default rotation
                        final float dx = startEvent.getX()-endEvent.getX();
                        final long delay1 = startEvent.getEventTime();
                        final long delay2 = endEvent.getEventTime();
                        owner.rotateBy(dx);
                    }
                }
            }
        }
    }
}
