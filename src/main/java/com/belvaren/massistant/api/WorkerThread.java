/*
 * Runs a looper thread named after RequestManager and owns the RequestHandler that processes
 * queued requests. run() creates the handler under the thread's monitor and notifies. The
 * manager's constructor waits in waitForHandler until then, so messages are only sent once the
 * handler exists.
 */
package com.belvaren.massistant.api;

import android.os.Handler;
import android.os.Looper;

final class WorkerThread extends Thread {

    final RequestManager manager;
    public Handler handler;

    public WorkerThread(RequestManager manager) {
        super(RequestManager.class.getSimpleName());
        this.manager = manager;
    }

    @Override
    public final void run() {
        synchronized (this) {
            // Looper.prepare must come before the handler is created, because the handler binds to
            // this thread's looper.
            Looper.prepare();
            handler = new RequestHandler(this);
            notifyAll();
        }
        Looper.loop();
    }

    /**
     * handler is null until run() starts; enqueueRequest needs it, so the manager waits here.
     */
    final synchronized void waitForHandler() {
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, so the handler may still be null when the
                // caller continues.
                return;
            }
        }
    }
}
