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
        // Gives this thread its own message queue, so RequestHandler runs here and handles one
        // request at a time.
        Looper.prepare();
        handler = new RequestHandler(this);
        Looper.loop();
    }
}
