package com.belvaren.massistant;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.belvaren.massistant.animation.AnimationHost;
import com.belvaren.massistant.animation.Direction;
import com.belvaren.massistant.view.ViewUtil;

/**
 * Has two modes. While the controller is ready, horizontal moves rotate the model directly.
 * Otherwise touches go to a GestureDetector for taps, flings, scrolls and long presses.
 */
public class GestureTouchListener implements View.OnTouchListener {

    // -- Constants ----------------------------------------------------------

    /** The debugger tag */
    static final String TAG = GestureTouchListener.class.getName();

    /** The minimum distance in pixels traveled for an MotionEvent.ACTION_MOVE
     * to be considered a rotation gesture. */
    private final float minDistance;

    // --Private Variables -------------------------------------------------

    private final int viewTopY;
    Handler handler = new Handler();
    volatile float previousX;
    volatile float currentX;
    /**
     * Set by onTouch and by TouchActionRunnable.
     */
    long lastEventTime;
    private volatile float accumulatedDistance;
    /** Parent activity */
    Main activity;
    /** Animation controller */
    AnimationHost animationController;
    /** The screen size */
    final int screenWidth, screenHeight;
    /** The width of each touch-grid cell */
    int cellWidth;
    /** The height of each touch-grid cell */
    int cellHeight;
    /** The public interface to detect and dispatch gestures */
    private GestureHandler gestureHandler;
    /** The runnable to reset the scene after the touch ends */
    Runnable longPressRunnable = new HoldEndRunnable(this);

    public GestureTouchListener(Main activity, View surface,
                           AnimationHost controller, final int width, final int height) {
        new HoldScrollRunnable(this);
        this.activity           = activity;
        this.animationController = controller;
        this.screenWidth        = width;
        this.screenHeight       = height;
        int[] xy = new int[2];
        surface.getLocationOnScreen(xy);
        // The screen position is captured once here. It is not refreshed if the view later moves.
        viewTopY = xy[1];
        // Moves shorter than the model scale are summed until they reach it.
        minDistance             = controller.getScale();
        // Determine pixels in each grid cell
        cellWidth   = Math.round(surface.getWidth()/10.0f);
        // Divides the surface into a 10 by 15 grid. For example, 480x800 gives cells of 48x53,
        // since 800/15 = 53.3 rounds to 53.
        cellHeight  = Math.round(surface.getHeight()/15.0f);
        // Create a gesture handler
        gestureHandler = new GestureHandler(this, this.activity);
    }

    // -- Public Methods -----------------------------------------------------

    /**
     * Rotate the 3D model depending on the direction and distance
     * @param distance the distance in pixels
     */
    final void rotateBy(float distance) {
        // If the distance is less than the minimum drag required
        if (Math.abs(distance)<minDistance) {
            // Add the fractional distance
            accumulatedDistance += distance;
            // If this fraction is beyond the threshold
            if (Math.abs(accumulatedDistance)>=minDistance) {
                // Use the accumulated distance
                distance = accumulatedDistance;
            } else {
                // The fraction stays in accumulatedDistance for the next call.
                return;
            }
        }
        // Reset the fractional distance
        accumulatedDistance = 0.0f;
        // Set the direction depending on the x axis sign
        final Direction direction;
        final int dist;
        // If the distance is negative
        if (distance<0.0f) {
            // A negative distance means the finger moved right, because callers pass previous
            // minus current X.
            direction = Direction.RIGHT;
            // Round the distance to integer pixels
            dist = Math.round(-distance);
        } else {
            direction = Direction.LEFT;
            dist = Math.round(distance);
        }
        // Rotate by the given distance
        animationController.scrollBy(direction, dist);
    }

    // -- Interfaces ---------------------------------------------------------

    // See superclass for documentation
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        final int top = getTopOffset();
        // Ignore touches above the view unless the controller is ready
        if (animationController.isReady() || !(e.getY()<top)) {
            // In ready mode DOWN, UP and MOVE are handled; DOWN sets previousX to the new touch
            // position.
            if (animationController.isReady()) {
                final int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        previousX = e.getX();
                        break;
                    // The scene resets 500 ms after release, unless a new move removes the
                    // callback first.
                    case MotionEvent.ACTION_UP:
                        // Remove any previous long press callbacks
                        handler.removeCallbacks(longPressRunnable);
                        // Post a new callback after a delay
                        handler.postDelayed(longPressRunnable, 500L);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Remove any previous long press callbacks
                        handler.removeCallbacks(longPressRunnable);
                        currentX = e.getX();
                        final float dx = previousX-currentX;
                        previousX = currentX;
                        final long delay = e.getEventTime()-lastEventTime;
                        lastEventTime = e.getEventTime();
                        rotateBy(dx);
                        break;
                    default:
                        break;
                }
            } else {
                // Pass the gesture on
                gestureHandler.dispatchTouch(e);
            }
        }
        // Always consumes the event, even ignored ones, so views underneath never receive touches.
        return true;
    }

    /**
     * Finds the offset of the top of the view from the top of the screen
     * @return the offset of the top of the view from the top of the screen
     */
    final int getTopOffset() {
        // While the slide-up state is active, the top moves up by the slide distance. For example,
        // 200 - 150 = 50.
        ViewUtil mViewUtil = ViewUtil.getInstance();
        boolean mGirlUp = false;
        int mTopPadding = 0;
        if (mViewUtil.isGirlUp()) {
            mGirlUp = true;
            mTopPadding = mViewUtil.getSlideDistance();
        }
        return viewTopY - (mGirlUp ? mTopPadding : 0);
    }
}
