package com.belvaren.massistant;

final class HoldScrollRunnable implements Runnable {
    private GestureTouchListener owner;

    HoldScrollRunnable(GestureTouchListener listener) {
        owner = listener;
    }

    // See superclass for documentation
    @Override
    public final void run() {
        // Polls every 100 ms while the controller is ready. Reposting stops once it is not ready.
        if (owner.animationController.isReady()) {
            // Wait and resubmit the runnable
            owner.handler.postDelayed(this, 100);
            // Get the change in position
            final float dx = owner.previousX-owner.currentX;
            owner.previousX = owner.currentX;
            // Changes under 10 px are dropped, but previousX still advances, so they never add up.
            if (!(Math.abs(dx) < 10.0f)) {
                // Update the model
                owner.rotateBy(dx);
            }
        }
    }
}
