/*
 * Runs on the worker thread's looper and carries out one queued request per message: it takes the
 * head of the manager's shared queue, looks up that request's listener, and checks that the server
 * is not blocked and the network is up. It then calls the ApiClient method for the command type
 * with the stored token and reports the parsed response or an error to the listener. Failure paths
 * may re-queue the request with a higher attempt count, start a login back-off, or block the
 * server through the manager. Messages carry no payload and the queue is the only source of work,
 * so every add to the queue is followed by exactly one sendToTarget.
 */
package com.belvaren.massistant.api;

import android.os.Handler;
import android.os.Message;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.response.ApiError;
import com.belvaren.massistant.response.ErrorCode;
import com.belvaren.massistant.response.ResponseParser;

final class RequestHandler extends Handler {

    /**
     * Gives access to the manager's queue, listener map, settings and client, and to the handler
     * used for re-sends.
     */
    private WorkerThread worker;

    RequestHandler(WorkerThread worker) {
        this.worker = worker;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (worker.manager.requestQueue.size() == 0) {
            // invoked without a queued request
            return;
        }
        // The queue orders by ApiRequest's own ordering, so this is the highest-priority request.
        // It may not be the one whose enqueue sent this message.
        ApiRequest request = (ApiRequest) worker.manager.requestQueue.poll();
        // The result may be null, for example after sendRequest removed the entry on timeout.
        // Every callback below checks for null.
        ProfileRequestListener listener = (ProfileRequestListener) worker.manager.listeners.get(request);
        String token = worker.manager.settings.getToken();
        // A null token is turned into an empty one, so the isEmpty check below covers both cases.
        if (null == token) {
            token = "";
        }
        byte[] byteData = null;
        // While a block time is stored, the request fails at once with no network call and is not
        // re-queued.
        if (!worker.manager.isServerAvailable()) {
            failRequest(request, listener, new ServerErrorException(new ApiError(ErrorCode.NOT_AVAILABLE_SERVER, "Server no available yet")));
        } else if (!ArrayChecks.hasNetwork(worker.manager.context)) {
            failRequest(request, listener, new ApiRequestException("NO internet connection"));
        } else {
            try {
                // Every command except LOGIN needs a token. The throw goes to the catch below,
                // which offers an UNAUTHORIZED error to the error handlers, for example to log in
                // again.
                if (ArrayChecks.isEmpty(token) && request.getType() != CommandType.LOGIN) {
                    throw new TokenMissingException("Token NOT set.");
                }
                // A type with no case here leaves byteData null, so it fails below as a possible
                // HTTP error.
                switch (request.getType()) {
                    case LOGIN:
                        byteData = worker.manager.apiClient.login(request.getBody());
                        break;

                    case GET_BALLANCE:
                        byteData = worker.manager.apiClient.getBalance(token);
                        break;

                    case RETRIEVE_PROFILE:
                        byteData = worker.manager.apiClient.getProfile(token);
                        break;

                    case UPDATE_PROFILE:
                        byteData = worker.manager.apiClient.updateProfile(request.getBody(), token);
                        break;

                    case PUSH_REGISTRY_VARIALBES:
                        byteData = worker.manager.apiClient.updateRegister(request.getBody(), token);
                        break;

                    case RETRIEVE_ALL_REGISTRY_VARIABLES:
                        byteData = worker.manager.apiClient.getRegister(token);
                        break;

                    case RETRIEVE_PAYMENT_HISTORY:
                        byteData = worker.manager.apiClient.getBillingHistory(token);
                        break;

                    case RETRIEVE_REFILL_CARD_LIST:
                        byteData = worker.manager.apiClient.getCardList(token);
                        break;

                    case REGISTER_REFILL_CARD_PURCHASE:
                        long rcId = request.getLongAttribute(ParamKey.REFILL_CARD_ID);
                        String pm = request.getStringAttribute(ParamKey.PAYMENT_METHOD);
                        byteData = worker.manager.apiClient.refillCard(rcId, pm, token);
                        break;

                    // All three card-info types make the same call. Only the card id and payment
                    // method attributes vary what is sent.
                    case RETRIEVE_PAYPAL_REFILL_CARD_INFO:
                    case RETRIEVE_GOOGLE_REFILL_CARD_INFO:
                    case RETRIEVE_SMS_REFILL_CARD_INFO:
                        long rcId1 = request.getLongAttribute(ParamKey.REFILL_CARD_ID);
                        String pm1 = request.getStringAttribute(ParamKey.PAYMENT_METHOD);
                        byteData = worker.manager.apiClient.getCard(rcId1, pm1, token);
                        break;

                    case RETRIEVE_AVAILABLE_PRODUCTS:
                        byteData = worker.manager.apiClient.getActiveMarket(token);
                        break;

                    case RETRIEVE_VOICES:
                        String lu = request.getStringAttribute(ParamKey.LAST_UPDATE_TIMESTRING);
                        byteData = worker.manager.apiClient.getVoices(token, lu);
                        break;

                    case RETRIEVE_SKILL_PRODUCTS:
                        // lu was declared in the RETRIEVE_VOICES case. Switch cases share one
                        // scope, so it is reused here and in later cases, and it is assigned
                        // before each read.
                        lu = request.getStringAttribute(ParamKey.LAST_UPDATE_TIMESTRING);
                        byteData = worker.manager.apiClient.getSkills(token, lu);
                        break;

                    case BUY_PRODUCT:
                        long productId = request.getLongAttribute(ParamKey.PRODUCT_ID);
                        byteData = worker.manager.apiClient.buyMarketItem(token, productId);
                        break;

                    case RETREIVE_ASSISTANTS:
                        byteData = worker.manager.apiClient.getAssistants(token);
                        break;

                    case UPDATE_STATISTICS:
                        byteData = worker.manager.apiClient.updateStat(token, request.getBody());
                        break;

                    case CONFIRM_EMAIL:
                        lu = request.getStringAttribute(ParamKey.CONFIRMATION_CODE);
                        byteData = worker.manager.apiClient.confirmEmail(lu, token);
                        break;

                    case REQUEST_CONFIRMATION_CODE:
                        byteData = worker.manager.apiClient.preconfirmEmail(token);
                        break;

                    case RETRIEVE_ANIMATIONS:
                        byteData = worker.manager.apiClient.updateAnimations(token, request.getBody());
                        break;

                    case RETRIEVE_PRODUCT_INFO_BY_ALIAS:
                        lu = request.getStringAttribute(ParamKey.PRODUCT_ALIAS);
                        byteData = worker.manager.apiClient.getProduct(token, lu);
                        break;

                    case RETRIEVE_FULL_ASSISTANT_INFO_BY_ALIAS:
                        lu = request.getStringAttribute(ParamKey.PRODUCT_ALIAS);
                        byteData = worker.manager.apiClient.getAssistantByAlias(token, lu);
                        break;

                    case RETRIEVE_ASSISTANT_PREFERENCES:
                        // productId was declared in the BUY_PRODUCT case and is reused in the same
                        // way.
                        productId = request.getLongAttribute(ParamKey.PRODUCT_ID);
                        byteData = worker.manager.apiClient.getAssistant(token, productId);
                        break;

                    case UPDATE_ASSISTANT_PREFERENCES:
                        byteData = worker.manager.apiClient.updateAssistant(token, request.getBody());
                        break;

                    case COMMAND_RECOGNIZE:
                        byteData = worker.manager.apiClient.askAiText(token, request.getBody());
                        break;

                    case GET_HOROSCOPE:
                        byteData = worker
                                .manager
                                .apiClient
                                .getHoroscope(
                                        token,
                                        request.getStringAttribute(ParamKey.BIRTHDAY),
                                        request.getStringAttribute(ParamKey.SEX),
                                        request.getStringAttribute(ParamKey.PERIOD),
                                        request.getLongAttribute(ParamKey.TIME)
                                );
                        break;

                    case GET_SKILLS_LIST:
                        byteData = worker
                                .manager
                                .apiClient
                                .listSkills(token, request.getBody());
                        break;

                    case GET_VERSION:
                        byteData = worker
                                .manager
                                .apiClient
                                .getVersion(
                                        token,
                                        request.getStringAttribute(ParamKey.VERSION),
                                        request.getStringAttribute(ParamKey.MARKET),
                                        request.getStringAttribute(ParamKey.DOMAIN)
                                );
                        break;
                }
                // An empty or null body counts as a transport failure. For LOGIN it also lengthens
                // the login back-off.
                if (byteData == null || byteData.length == 0) {
                    if (request.getType() == CommandType.LOGIN) {
                        worker.manager.scheduleLoginRetry();
                    }
                    failRequest(request, listener, new ApiRequestException("handleMessage: byteData null. Possible HTTP error"));
                    return;
                }

                // Decodes with the platform default charset.
                String text = new String(byteData);
                if (ResponseParser.hasData(text)) {
                    if (request.getType() == CommandType.LOGIN) {
                        // A successful login resets the back-off base to 60000 ms. The next login
                        // failure then blocks for 10 minutes, not longer.
                        worker.manager.settings.setLongValue("min_login_ts", Long.valueOf(60 * 1000L));
                    }
                    ApiResponse result = ApiResponse.parse(text);
                    // The mapping is removed before the callback, so the listener is no longer
                    // tracked once it runs.
                    worker.manager.listeners.remove(request);
                    if (listener != null) {
                        listener.onResponse(request, result);
                    }
                } else {
                    if (ApiError.isApiError(text)) {
                        ServerErrorException error = ServerErrorException.fromJson(text);
                        ErrorCode apiError = error.getError().getErrorCode();
                        // These two codes block the server for the duration in the error message,
                        // parsed as milliseconds with a 2-hour default. The request is not
                        // retried.
                        if ((apiError == ErrorCode.NOT_AVAILABLE_SERVER) || (apiError == ErrorCode.NOT_SUPPORTED_CLIENT)) {
                            worker.manager.blockServerForMillis(error.getError().getMessage());
                            failRequest(request, listener, error);
                            return;
                        }
                        // A handler that accepts the error (a re-login for UNAUTHORIZED) takes
                        // over, and the request is sent again after it, as below.
                        if (!retryIfHandled(error, request)) {
                            if (request.getType() == CommandType.LOGIN) {
                                worker.manager.scheduleLoginRetry();
                            }
                            failRequest(request, listener, error);
                        }
                    } else {
                        // For a LOGIN response that is neither data nor an API error, with an API
                        // host known, the back-off resets and the request is re-sent while its
                        // attempt count is below 2.
                        if (request.getType() == CommandType.LOGIN) {
                            if (worker.manager.apiClient.hasApiHost()) {
                                worker.manager.settings.setLongValue("min_login_ts", Long.valueOf(60 * 1000L));
                                if (request.getAttempts() < 2) {
                                    request.incrementAttempts();
                                    worker.manager.requestQueue.add(request);
                                    // A re-queued request needs its own message, because each
                                    // message handles at most one request.
                                    worker.handler.obtainMessage().sendToTarget();
                                    return;
                                }
                            }
                        }
                        failRequest(request, listener, new ApiRequestException("unknown content"));
                    }
                }
            } catch (Exception caught) {
              // ApiClient throws ApiException and IOException without declaring them, so one catch
              // takes every failure and tells them apart.
              if (caught instanceof ApiException) {
                ApiException e = (ApiException) caught;
                // A host that cannot be resolved counts as a login failure for back-off purposes.
                if (e instanceof HostResolveException) {
                    if (request.getType() == CommandType.LOGIN) {
                        worker.manager.scheduleLoginRetry();
                    }

                    failRequest(request, listener, new ApiRequestException(e));
                } else if (e instanceof ApiUrlNotSetException) {
                    // A missing work URL is reported as UNAUTHORIZED so that an error handler can
                    // log in again and the request can be re-sent.
                    ServerErrorException sedx = new ServerErrorException(
                            new ApiError(ErrorCode.UNAUTHORIZED, "NOT work url yet provided by login")
                    );
                    if (!retryIfHandled(sedx, request)) {
                        failRequest(request, listener, sedx);
                    }
                } else {
                    failRequest(request, listener, new ApiRequestException(e));
                }
              } else if (caught instanceof TokenMissingException) {
                // A missing token is offered to the handlers as UNAUTHORIZED. If none takes it,
                // the listener receives the original exception wrapped.
                ServerErrorException sedx = new ServerErrorException(
                        new ApiError(
                                ErrorCode.UNAUTHORIZED,
                                "Token empty on some reason. Need relogin"
                        )
                );
                if (!retryIfHandled(sedx, request)) {
                    failRequest(request, listener, new ApiRequestException(caught));
                }
              } else if (caught instanceof RuntimeException) {
                // An unchecked exception leaves handleMessage on the looper thread. The listener
                // gets no callback and its map entry is not removed.
                throw (RuntimeException) caught;
              } else {
                failRequest(request, listener, new ApiRequestException(caught));
              }
            }
        }
    }

    /**
     * Asks the manager's error handlers to take the error. If one accepts it and the attempt count
     * is below 4, the request is counted, re-queued and signalled, and true is returned. Otherwise
     * false is returned and the caller reports the failure. A handler still runs even when the
     * attempt limit stops the re-send.
     */
    private boolean retryIfHandled(
            ServerErrorException sedx, ApiRequest request
    ) {
        if (worker.manager.dispatchError(sedx, request)) {
            if (request.getAttempts() < 4) {
                request.incrementAttempts();
                worker.manager.requestQueue.add(request);
                worker.handler.obtainMessage().sendToTarget();
                return true;
            }
        }
        return false;
    }

    private void failRequest(ApiRequest request, ProfileRequestListener listener, ApiRequestException e2) {
        // Removes the mapping first, so no later path can deliver a second callback for this
        // request.
        worker.manager.listeners.remove(request);
        if (listener != null) {
            listener.onError(request, e2);
        }
    }
}
