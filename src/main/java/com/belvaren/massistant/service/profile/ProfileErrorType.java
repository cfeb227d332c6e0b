package com.belvaren.massistant.service.profile;

public enum ProfileErrorType {
    /** The server answered with an error reply (ProfileApiException.getApiError holds it). */
    SERVER_RETURNED_ERROR_RESPONSE_PROBLEM,
    /** No answer: no network, server blocked, timeout, HTTP error. */
    NETWORK,
    /** The answer could not be read. */
    PARSE
}
