/*
 * Runs on the animation thread once the player exists: stores it in GirlAnimator, then posts
 * wait-code collection on a fresh start, or restores the saved snapshot and resumes with message 1
 * or the pending codes.
 */
package com.belvaren.massistant.animation;

final class HandlerReadyCallback implements ThreadCallback {
    private GirlAnimator owner;

    HandlerReadyCallback(GirlAnimator owner) {
        this.owner = owner;
    }

    @Override
    final public void onReady(AnimationPlayer player) {
        owner.handler = player;
        if (owner.savedState == null) {
            owner.view.post(owner.collectWaitRunnable);
        } else {
            player.restore(owner.savedState);
            owner.savedState = null;
            if (owner.pendingCodes.isEmpty()) {
                player.sendEmptyMessage(1);
            } else {
                owner.view.post(owner.sendPendingRunnable);
            }
        }
        if (!owner.attached) {
            owner.attachToService();
        }
    }

}
