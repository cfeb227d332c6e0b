package com.belvaren.massistant.animation;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Contract for driving the animation player from the service.
 */
public interface AnimationHost {
    /**
     * -- Entry/exit --
     * <p/>
     * Starts the animation thread with the current animation set.
     *
     * @return true on success
     */
    boolean start3();

    /**
     * Passes the view on to the animation player.
     */
    void attachView(View view);

    /**
     * Releases objects created by start.
     */
    void release();

    /**
     * Saves the player state so restart can resume from it.
     */
    void saveState();

    /**
     * Re-creates the animation player after the state was saved.
     */
    void restart();

    /**
     * -- Data --
     * <p/>
     * Retrieves the current gesture map from the animation player.
     */
    Map getGestureMap();

    /**
     * Retrieves the current region map from the animation player.
     */
    Map getRegionMap();

    /**
     * Moves the scene by a distance. The direction's increment gives the sign.
     */
    void scrollBy(Direction direction, int i);

    void playCode(String code);

    void resetScene();

    float getScale();

    /**
     * Can be false while isRunning is true, because running only means a player exists.
     */
    boolean isReady();

    AnimationLibrary getAnimationSet();

    boolean isRunning();

    /**
     * -- Interaction with the service --
     */

    void queueCodes(List pendingCodes);

    /**
     * Queues the wait codes, using the notepad variant when it applies.
     */
    void queueWaitCodes();

    /**
     * In GirlAnimator this records the code as skipped by the player. finishAnimation clears those
     * codes.
     */
    void performCode(String code);

    void sendCodeEvent(String code);

    /**
     * Queues animations labeled with this code.
     */
    void queueAnimationsFor(String code);

    /**
     * Sends any queued codes to the animation player.
     */
    void flushQueue();

    /**
     * Clears the queue of codes to be passed to the player.
     */
    void clearQueue();

    void finishAnimation();
}
