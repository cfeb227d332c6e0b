package com.belvaren.massistant.animation;

import java.lang.ref.WeakReference;

/**
 * A Runnable that holds its owner weakly, so a posted task does not keep the owner alive.
 */
public abstract class WeakRunnable implements Runnable {
    final WeakReference viewRef;

    protected WeakRunnable(Object owner) {
        viewRef = new WeakReference(owner);
    }
}
