/*
 * Runs on the handler thread to play the response configured for one gesture. It looks the gesture
 * up in the controller's region map and, for the "all" key, prefers a code event; it queues
 * animations only when no code is set. A null or empty map, or no entry for the gesture, does
 * nothing.
 */
package com.belvaren.massistant;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.animation.Gesture;
import com.belvaren.massistant.animation.GestureAnimation;

import java.util.Map;

final class GestureAnimationRunnable implements Runnable {
    private GestureTouchListener owner;
    private Gesture gesture;

    public GestureAnimationRunnable(GestureTouchListener listener, Gesture gest) {
        owner   = listener;
        gesture = gest;
    }

    // See superclass for documentation
    @Override
    public final void run() {
        final Map controllerMap = owner.animationController.getRegionMap();
        if (controllerMap!=null && !controllerMap.isEmpty()) {
            // The map is raw, so the value is cast; a value of another type throws
            // ClassCastException.
            final GestureAnimation actionMap = (GestureAnimation)controllerMap.get(gesture);
            if (actionMap!=null) {
                // Get the response for this gesture
                String code = actionMap.getCode("all");
                if (!(ArrayChecks.isEmpty(code))) {
                    owner.animationController.sendCodeEvent(code);
                } else {
                    // Reached only when the code is empty, so a code event and queued animations
                    // are never both sent.
                    String anims = actionMap.getAnimations("all");
                    if (!(ArrayChecks.isEmpty(anims))) {
                        owner.animationController.queueAnimationsFor(anims);
                    }
                }
            }
        }
    }

}
