/*
 * Maps a single tap to a cell in a grid ten cells wide and sends the touch code configured for
 * that cell's region. The gesture map turns the cell key into a Region, and the TOUCH entry of the
 * region map gives the code for that region's name.
 */
package com.belvaren.massistant;

import android.view.MotionEvent;

import com.belvaren.massistant.animation.Gesture;
import com.belvaren.massistant.animation.GestureAnimation;
import com.belvaren.massistant.animation.Region;

import java.util.Map;

final class TapRegionRunnable implements Runnable {
    private final MotionEvent event;
    private GestureTouchListener owner;

    public TapRegionRunnable(GestureTouchListener listener, MotionEvent paramMotionEvent) {
        owner           = listener;
        event           = paramMotionEvent;
    }

    // See superclass for documentation
    @Override
    public final void run() {
        final int top = owner.getTopOffset();
        // Find the tapped region
        final int x = (int)Math.floor(event.getX()/owner.cellWidth);
        // The row is measured from the view's top offset: with top 100 and cellHeight 80, a tap at
        // y=340 lands in row floor(240/80) = 3.
        final int y = (int)Math.floor((event.getY()-top)/owner.cellHeight);
        final Map controllerMap = owner.animationController.getGestureMap();
        final Map actionMap = owner.animationController.getRegionMap();
        if (controllerMap!=null && actionMap!=null) {
            // Find the region
            final Region region = (Region)controllerMap.get(x+10*y);
            // Get the animations
            final GestureAnimation regions = (GestureAnimation)actionMap.get(Gesture.TOUCH);
            if (region!=null && regions!=null) {
                // Choose the touch response for the region
                final String animation = regions.getCode(region.getName());
                // No event is sent when the region has no touch code.
                if (animation != null) {
                    owner.animationController.sendCodeEvent(animation);
                }
            }
        }
    }
}
