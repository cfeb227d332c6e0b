package com.belvaren.massistant.api;

/**
 * Receives the outcome of a request queued with RequestManager.enqueueRequest, on the worker
 * thread: exactly one of the two calls per request.
 */
public interface ProfileRequestListener {
    void onResponse(ApiRequest request, ApiResponse response);

    void onError(ApiRequest request, ApiRequestException error);
}
