package com.belvaren.massistant.api;

/**
 * Receives the outcome of a request queued with RequestManager.enqueueRequest, on the worker
 * thread: exactly one of the two calls per request.
 */
public interface ProfileRequestListener {
    void onResponse(Message2 request, ApiResponse response);

    void onError(Message2 request, ApiException2 error);
}
