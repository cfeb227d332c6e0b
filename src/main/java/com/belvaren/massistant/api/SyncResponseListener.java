/*
 * Bridges the worker's callback to a thread blocked in sendRequest. Either callback stores its
 * value and then notifies on the request object that sendRequest waits on. The caller reads the
 * fields after it wakes, back inside its own synchronized block on the request, and that shared
 * monitor makes the stored value visible.
 */
package com.belvaren.massistant.api;

final class SyncResponseListener implements ProfileRequestListener {

    private ApiResponse response;
    private ApiRequestException error;

    SyncResponseListener() {
    }

    @Override
    public final void onResponse(ApiRequest request, ApiResponse result) {
        if (request == null) {
            throw new IllegalArgumentException("request can't be null");
        }
        if (result == null) {
            throw new IllegalArgumentException("result can't be null");
        }
        this.response = result;
        SyncResponseListener.wakeWaiter(request);
    }

    /**
     * notify must run while holding the request's monitor. It wakes the single thread waiting in
     * sendRequest.
     */
    private static void wakeWaiter(ApiRequest request) {
        /*
        * just notifying sender it can continue execution
        */
        synchronized (request) {
            request.notify();
        }
    }

    @Override
    public final void onError(ApiRequest request, ApiRequestException exc) {
        if (request == null) {
            throw new IllegalArgumentException("request can't be null");
        }
        if (exc == null) {
            throw new IllegalArgumentException("error can't be null");
        }
        this.error = exc;
        SyncResponseListener.wakeWaiter(request);
    }

    public final ApiResponse getResponse() {
        return response;
    }

    public final ApiRequestException getError() {
        return error;
    }
}
