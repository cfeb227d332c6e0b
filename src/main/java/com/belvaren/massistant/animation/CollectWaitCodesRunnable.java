/*
 * Runnable wrapping GirlAnimator.queueWaitCodes so it can be posted to the view.
 */
package com.belvaren.massistant.animation;

final class CollectWaitCodesRunnable implements Runnable {
    private GirlAnimator owner;

    CollectWaitCodesRunnable(final GirlAnimator owner) {
        this.owner = owner;
    }

    @Override
    final public void run() {
        owner.queueWaitCodes();
    }
}
