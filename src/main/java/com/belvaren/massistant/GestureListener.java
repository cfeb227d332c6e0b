package com.belvaren.massistant;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.belvaren.massistant.animation.Gesture;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private GestureHandler owner;
    /** The time the user pressed down at */
    private long downTime;

    GestureListener(GestureHandler handler) {
        owner = handler;
    }

    // See superclass for documentation
    @Override
    public boolean onDown(MotionEvent e) {
        // Wall-clock time of the press. Fling and scroll timing are measured from it.
        this.downTime = System.currentTimeMillis();
        return true;
    }

    // See superclass for documentation
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, final float vx, final float vy) {
        // Get the elapsed time this fling took to complete
        final long elapsed = elapsedSinceDown();
        // Only flings that finish within 250 ms of the press count.
        if (elapsed<250) {
            // A horizontal swipe needs more than a third of the screen width, e.g. over 160 px on
            // 480.
            if (Math.abs(e2.getX()-e1.getX())>owner.owner.screenWidth/3) {
                if (e1.getX()<e2.getX()) {
                    owner.owner.handler.post(new GestureAnimationRunnable(owner.owner, Gesture.SWIPE_RIGHT));
                } else {
                    owner.owner.handler.post(new GestureAnimationRunnable(owner.owner, Gesture.SWIPE_LEFT));
                }
            } else if (e2.getY()-e1.getY()>owner.owner.screenHeight/5) {
                if (e1.getY()<e2.getY()) {
                    owner.owner.handler.post(new GestureAnimationRunnable(owner.owner, Gesture.SWIPE_DOWN));
                }
            }
        }
        return true;
    }

    // See superclass for documentation
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Returns whether the tap was queued on the handler.
        return owner.owner.handler.post(new TapRegionRunnable(owner.owner, e));
    }

    // See superclass for documentation
    @Override
    public final void onLongPress(MotionEvent e) {
        if (e!=null) {
            // If the animation controller is not ready
            if (!owner.owner.animationController.isReady()) {
                // Respond to the gesture
                owner.owner.handler.post(new TouchActionRunnable(owner.owner, e));
                owner.owner.handler.postDelayed(owner.owner.longPressRunnable, 500L);
            }
        }
    }

    // See superclass for documentation
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, final float dx, final float dy) {
        if (e1!=null && e2!=null) {
            // Get the time elapsed since the press
            final long elapsed = elapsedSinceDown();
            // A scroll must start more than 250 ms after the press. The controller must not be
            // ready, and the step must be at least 10 px.
            if (elapsed>250 && !owner.owner.animationController.isReady() && Math.abs(dx)>=10.0f) {
                // Mostly vertical scrolls are ignored.
                if (Math.abs(dx)>=Math.abs(dy)) {
                    owner.owner.handler.post(new TouchActionRunnable(owner.owner, e1, e2));
                    owner.owner.handler.postDelayed(owner.owner.longPressRunnable, 500L);
                }
            }
        }
        return true;
    }

    /**
     * Gets the elapsed time since {@link #downTime} was set
     * @return the elapsed time in msecs
     */
    private long elapsedSinceDown() {
        return System.currentTimeMillis()-downTime;
    }
}
