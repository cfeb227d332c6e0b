package com.belvaren.massistant.service.profile;

import com.belvaren.massistant.response.ApiError;

public final class ProfileApiException extends Exception {
    private final ProfileErrorType errorType;
    private final ApiError apiError;

    public ProfileApiException(ProfileErrorType errorType, ApiError apiError, Throwable cause) {
        super(apiError != null ? apiError.getCode() + ": " + apiError.getMessage() : String.valueOf(errorType), cause);
        this.errorType = errorType;
        this.apiError = apiError;
    }

    public final ProfileErrorType getErrorType() {
        return errorType;
    }

    /** Null unless the type is SERVER_RETURNED_ERROR_RESPONSE_PROBLEM. */
    public final ApiError getApiError() {
        return apiError;
    }
}
