/*
 * Runnable that sends GirlAnimator's pending codes to the player when posted.
 */
package com.belvaren.massistant.animation;

final class SendPendingRunnable implements Runnable {
    private GirlAnimator owner;

    SendPendingRunnable(final GirlAnimator owner) {
        this.owner = owner;
    }

    @Override
    final public void run() {
        owner.flushQueue();
    }
}
