package com.belvaren.odnoklassniki;

/**
 * Stands in for the session of the maker's Odnoklassniki client.
 */
public class OdnoklassnikiSession {

    private final String userId;
    private final String authToken;
    private final String sessionKey;
    private final String sessionSecretKey;

    public OdnoklassnikiSession(String userId, String authToken, String sessionKey, String sessionSecretKey) {
        this.userId = userId;
        this.authToken = authToken;
        this.sessionKey = sessionKey;
        this.sessionSecretKey = sessionSecretKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionSecretKey() {
        return sessionSecretKey;
    }
}
