package com.belvaren.massistant.api;

/**
 * Gets a server error before the request's listener does; true means the handler took the error
 * over (RequestManager.dispatchError).
 */
public interface ErrorHandler {
    boolean handle(ServerErrorException error, ApiRequest request);
}
