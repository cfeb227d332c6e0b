package com.belvaren.massistant.service.profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a profile request:
 * {"data":{"status":"create|login|merge|update","token":"...","uid":"...","profile":{...}}}.
 */
public final class ProfileResponse {
    private final ProfileOperation status;
    private final String token;
    private final String uid;
    private final String data;

    private ProfileResponse(JSONObject json, ProfileOperation defaultStatus) throws JSONException {
        JSONObject body = json.getJSONObject("data");
        status = body.has("status") ? parseStatus(body.getString("status")) : defaultStatus;
        if (status == null) {
            throw new JSONException("no status");
        }
        token = body.isNull("token") ? null : body.optString("token", null);
        uid = body.isNull("uid") ? null : body.optString("uid", null);
        JSONObject profile = body.optJSONObject("profile");
        data = profile == null ? null : profile.toString();
    }

    private static ProfileOperation parseStatus(String status) throws JSONException {
        try {
            return ProfileOperation.valueOf(status);
        } catch (IllegalArgumentException e) {
            throw new JSONException("unknown status " + status);
        }
    }

    /** A login answer must name what the server did (create, login or merge). */
    public static ProfileResponse fromLoginJson(String json) throws JSONException {
        return new ProfileResponse(new JSONObject(json), null);
    }

    public static ProfileResponse fromUpdateJson(String json) throws JSONException {
        return new ProfileResponse(new JSONObject(json), ProfileOperation.update);
    }

    public final ProfileOperation getStatus() {
        return status;
    }

    public final String getToken() {
        return token;
    }

    /** The server's id of the user. */
    public final String getUid() {
        return uid;
    }

    /** The profile's JSON text, or null when the answer holds none. */
    public final String getData() {
        return data;
    }
}
