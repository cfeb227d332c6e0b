/*
 * Keeps one process-wide set of shared state: the priority queue of requests, the map from each
 * request to its listener, the error handlers, the API client and the preference store, all read
 * by RequestHandler on the worker thread. Callers either enqueue a request with their own listener
 * or call sendRequest, which blocks for up to 60 seconds. Server availability is kept in
 * preferences as an absolute expiry time, and login failures lengthen a back-off step stored under
 * min_login_ts.
 */
package com.belvaren.massistant.api;

import android.content.Context;

import com.belvaren.massistant.engine.PreferenceStore;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.PriorityBlockingQueue;

public final class RequestManager {

    static final String tag = RequestManager.class.getSimpleName();

    /**
     * Copy-on-write, so dispatchError can iterate on the worker thread while other threads add or
     * remove handlers.
     */
    private CopyOnWriteArraySet handlers;
    // map associates async request with its caller
    ConcurrentHashMap listeners;
    PriorityBlockingQueue requestQueue;
    Context context;
    ApiClient apiClient;
    PreferenceStore settings;
    private WorkerThread worker;
    private static volatile RequestManager instance;

    private RequestManager(Context context) {
        // Keeps the application context, not the caller's.
        this.context = context.getApplicationContext();
        this.handlers = new CopyOnWriteArraySet();
        this.worker = new WorkerThread(this);
        worker.start();
        // Blocks until the worker has created its handler, so enqueueRequest can always send a
        // message.
        worker.waitForHandler();
        this.requestQueue = new PriorityBlockingQueue();
        this.listeners = new ConcurrentHashMap();
        this.apiClient = ApiClient.getInstance(context);
        this.settings = PreferenceStore.getInstance(context);
    }

    public final void resetLoginBackoff() {
        // Clears the known API host and puts the back-off base back at one minute.
        apiClient.clearApiHost();
        settings.setLongValue("min_login_ts", Long.valueOf(60 * 1000L));
    }

    public final void scheduleLoginRetry() {
        if (apiClient.hasApiHost()) {
            // back-off grows tenfold per failure, capped at 4 hours
            long lastTs = settings.getLongValue("min_login_ts", 60 * 1000L);
            // Starting from 60000: 600000 (10 min), then 6000000 (100 min), then min(60000000,
            // 14400000) = 4 hours. The call after that resets instead, clearing the host without
            // blocking. With no host known, each call blocks for 30 minutes.
            if (lastTs >= 4 * 60 * 60 * 1000) {
                resetLoginBackoff();
            } else {
                lastTs = Math.min(lastTs * 10, 4 * 60 * 60 * 1000);
                settings.setLongValue("min_login_ts", Long.valueOf(lastTs));
                blockServerFor(lastTs);
            }
        } else {
            blockServerFor(30 * 60 * 1000);
        }
    }

    protected final boolean dispatchError(ServerErrorException e, ApiRequest origin) {
        // Handlers are tried in insertion order, and the first one to return true stops the
        // search.
        for (Object handler : this.handlers) {
            if (((ErrorHandler) handler).handle(e, origin)) {
                return true;
            }
        }
        return false;
    }

    public static final RequestManager getInstance(Context ctx) {
        // Double-checked locking on the volatile field. Only the first caller's context is used.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(ctx);
                }
            }
        }
        return instance;
    }

    public final void addErrorHandler(ErrorHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("handler can't be null");
        }
        this.handlers.add(handler);
    }

    public final void removeErrorHandler(ErrorHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("handler can't be null");
        }
        this.handlers.remove(handler);
    }

    /**
     * Blocks the calling thread. On the worker thread it would stall the looper that must process
     * the request, so it would end in the timeout.
     */
    public final ApiResponse sendRequest(ApiRequest request) throws ApiRequestException {
        if (request == null) {
            throw new IllegalArgumentException("request can't be null");
        }
        SyncResponseListener listener = new SyncResponseListener();
        // Enqueueing while holding the request's monitor means the worker's notify cannot run
        // before this thread waits, because wait releases the monitor.
        synchronized (request) {
            enqueueRequest(request, listener);
            try {
                request.wait(60 * 1000);
            } catch (InterruptedException exc) {
                throw new ApiRequestException(exc);
            }
            // A timeout or an early wake-up with neither a result nor an error drops the mapping,
            // so a late result reaches no listener.
            if ((listener.getResponse() == null) && (listener.getError() == null)) {
                this.listeners.remove(request);
                throw new ApiRequestException("doSendRequest: wait timeout or empty response!!! ERRROR!");
            }
        }
        // An error is thrown only when there is no response.
        if (listener.getResponse() == null) {
            throw listener.getError();
        }
        return listener.getResponse();
    }

    public final void enqueueRequest(ApiRequest request, ProfileRequestListener listener) {
        if (request == null) {
            throw new IllegalArgumentException("request can't be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener can't be null");
        }

        // The queue has no comparator, so the ordering of ApiRequest decides which request the
        // worker takes next.
        this.requestQueue.add(request);
        this.listeners.put(request, listener);
        this.worker.handler.obtainMessage().sendToTarget();
    }

    public final void blockServerForMillis(String time) {
        // The value is parsed as milliseconds. If it is null or not a number, 7200000 ms (2 hours)
        // is used.
        long blockTime = 60 * 60 * 1000 * 2; // 2 hours default
        if (time != null) {
            try {
                blockTime = Long.parseLong(time);
            } catch (NumberFormatException exc) {
                // keep the default
            }
        }
        blockServerFor(blockTime);
    }

    public final void blockServerForSeconds(String time) {
        // The value is parsed as seconds. If it is null or not a number, 3600 s is used, which is
        // 3600000 ms.
        int blockTime = 60 * 60;
        if (time != null) {
            try {
                blockTime = Integer.parseInt(time);
            } catch (NumberFormatException exc) {
                // keep the default
            }
        }
        blockServerFor(blockTime * 1000L);
    }

    public final void clearServerUnavailable() {
        settings.setLongValue("serverNotAvailbleTime", (long) -1);
    }

    public final boolean isServerAvailable() {
        // A stored -1 means no block.
        long notAvailableTime = settings.getLongValue("serverNotAvailbleTime", (long) -1);
        long now = -1;
        if (notAvailableTime != -1) {
            if (notAvailableTime > (now = Calendar.getInstance().getTimeInMillis())) {
                Calendar notAvailableDate = Calendar.getInstance(Locale.getDefault());
                notAvailableDate.setTimeInMillis(notAvailableTime);
                return false;
            }
            // A block time that has passed is cleared, so later checks skip the clock.
            clearServerUnavailable();
        }
        return true;
    }

    private void blockServerFor(long timeMilliseconds) {
        Calendar notAvailableDate = Calendar.getInstance();
        // Stores an absolute expiry, now plus the duration, which isServerAvailable compares
        // against the clock.
        notAvailableDate.setTimeInMillis(notAvailableDate.getTimeInMillis() + timeMilliseconds);
        settings.setLongValue("serverNotAvailbleTime", notAvailableDate.getTimeInMillis());
    }
}
