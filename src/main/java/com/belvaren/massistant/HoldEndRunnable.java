package com.belvaren.massistant;

/**
 * Posted 500 ms after a release or a long press. A new move removes it.
 */
final class HoldEndRunnable implements Runnable {
    private GestureTouchListener owner;

    HoldEndRunnable(GestureTouchListener listener) {
        owner = listener;
    }

    // See superclass for documentation
    @Override
    public final void run() {
        // Reset the scene
        owner.animationController.resetScene();
    }
}
