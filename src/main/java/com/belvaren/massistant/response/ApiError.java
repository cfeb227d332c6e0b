package com.belvaren.massistant.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error reply of the server: {"error":{"type":"UNAUTHORIZED","message":"..."}}. A type this
 * client does not know becomes UNKNOWN.
 */
public final class ApiError {
    private final ErrorCode code;
    private final String message;

    public ApiError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Null when the text is not JSON or holds no "error" object.
     */
    public static ApiError parse(String json) {
        JSONObject error;
        try {
            error = new JSONObject(json).optJSONObject("error");
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
        if (error == null) {
            return null;
        }
        ErrorCode code;
        try {
            code = ErrorCode.valueOf(error.optString("type"));
        } catch (IllegalArgumentException e) {
            code = ErrorCode.UNKNOWN;
        }
        return new ApiError(code, error.has("message") && !error.isNull("message") ? error.optString("message") : null);
    }

    public static boolean isApiError(String json) {
        return parse(json) != null;
    }

    public final ErrorCode getCode() {
        return code;
    }

    public final ErrorCode getErrorCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    public final void logError() {
        Log.w(ApiError.class.getSimpleName(), String.format("server error %s: %s", code, message));
    }
}
