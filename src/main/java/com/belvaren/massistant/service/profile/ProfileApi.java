package com.belvaren.massistant.service.profile;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ErrorHandler;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.ParamKey;
import com.belvaren.massistant.api.ProfileRequestListener;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.api.ServerErrorException;
import com.belvaren.massistant.engine.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile requests of ProfileService. The blocking calls must not run on the request worker
 * thread; reauthorize and mergeAccounts only queue their request. Login answers also go to the
 * observer (ProfileService keeps the last one and takes the token from it).
 */
public final class ProfileApi {
    private final Context context;
    private final AssistantSettings settings;
    private volatile ProfileRequestListener observer;

    public ProfileApi(Context context, AssistantSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public final void setObserver(ProfileRequestListener observer) {
        this.observer = observer;
    }

    /** Logs in (or creates the account) and hands the answer to the observer. */
    public final void authenticate(Context service) throws ProfileApiException {
        ApiRequest login = loginMessage(service);
        ApiResponse response = send(login);
        new LoginListener().onResponse(login, response);
    }

    /**
     * Called from an error handler on the worker thread: queues a login ahead of the failed
     * request, which RequestManager sends again after it.
     */
    public final void reauthorize(Context service, ErrorHandler handler) {
        RequestManager.getInstance(context).enqueueRequest(loginMessage(service), new LoginListener());
    }

    /** After a merge: the server's profile comes to the listener (RETRIEVE_PROFILE). */
    public final void mergeAccounts(Context service, ProfileRequestListener listener) {
        RequestManager.getInstance(context).enqueueRequest(new ApiRequest(CommandType.RETRIEVE_PROFILE), listener);
    }

    /** Saves the profile of a RETRIEVE_PROFILE answer; false when it can't be read. */
    public final boolean retrieveProfile(Context service, String json) {
        ProfileResponse response;
        try {
            response = ProfileResponse.fromUpdateJson(json);
        } catch (JSONException e) {
            return false;
        }
        if (response.getToken() != null) {
            settings.setToken(response.getToken());
        }
        settings.saveCredentials(new Handler(service.getMainLooper()), response.getData());
        return true;
    }

    public final ProfileResponse fetchProfile(Context service, AssistantSettings settings) throws ProfileApiException {
        return parse(send(new ApiRequest(CommandType.RETRIEVE_PROFILE)));
    }

    /** Sends this device's profile; the answer holds the profile as the server keeps it. */
    public final ProfileResponse updateProfile(Context service, AssistantSettings settings) throws ProfileApiException {
        try {
            return parse(send(new ApiRequest(CommandType.UPDATE_PROFILE, settings.toJson().toString().getBytes("UTF-8"))));
        } catch (JSONException e) {
            throw new ProfileApiException(ProfileErrorType.PARSE, null, e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new ProfileApiException(ProfileErrorType.PARSE, null, e);
        }
    }

    /** Asks the server to mail a confirmation code to the profile's e-mail. */
    public final void sendCode() throws ProfileApiException {
        send(new ApiRequest(CommandType.REQUEST_CONFIRMATION_CODE));
    }

    public final ProfileResponse checkConfirmCode(String code) throws ProfileApiException {
        ApiRequest message = new ApiRequest(CommandType.CONFIRM_EMAIL);
        message.setStringAttribute(ParamKey.CONFIRMATION_CODE, code);
        return parse(send(message));
    }

    private ApiRequest loginMessage(Context service) {
        JSONObject body = new JSONObject();
        try {
            body.put("device", Settings.Secure.getString(service.getContentResolver(), Settings.Secure.ANDROID_ID));
            body.putOpt("token", settings.getToken());
            body.put("accounts", new JSONArray(settings.getAccounts()));
        } catch (JSONException e) {
            // the values are plain strings
        }
        return new ApiRequest(CommandType.LOGIN, body.toString().getBytes());
    }

    private ApiResponse send(ApiRequest message) throws ProfileApiException {
        try {
            return RequestManager.getInstance(context).sendRequest(message);
        } catch (ServerErrorException e) {
            throw new ProfileApiException(ProfileErrorType.SERVER_RETURNED_ERROR_RESPONSE_PROBLEM, e.getError(), e);
        } catch (ApiRequestException e) {
            throw new ProfileApiException(ProfileErrorType.NETWORK, null, e);
        }
    }

    private static ProfileResponse parse(ApiResponse response) throws ProfileApiException {
        try {
            return ProfileResponse.fromUpdateJson(response.toJsonString());
        } catch (JSONException e) {
            throw new ProfileApiException(ProfileErrorType.PARSE, null, e);
        }
    }

    /** Keeps the user's id from a login answer and passes the answer on to the observer. */
    private final class LoginListener implements ProfileRequestListener {
        @Override
        public void onResponse(ApiRequest request, ApiResponse response) {
            try {
                String uid = ProfileResponse.fromLoginJson(response.toJsonString()).getUid();
                if (uid != null) {
                    PreferenceStore.getInstance(context).putString("USER_ID", uid);
                }
            } catch (JSONException e) {
                // the observer finds the answer unreadable too
            }
            ProfileRequestListener current = observer;
            if (current != null) {
                current.onResponse(request, response);
            }
        }

        @Override
        public void onError(ApiRequest request, ApiRequestException error) {
            ProfileRequestListener current = observer;
            if (current != null) {
                current.onError(request, error);
            }
        }
    }
}
