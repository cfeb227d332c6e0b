package com.belvaren.vk;

/**
 * Stands in for the credentials of the maker's VK client: user id, access token, lifetime.
 */
public class VkCredentials {

    private final String userId;
    private final String accessToken;
    private final long expiresIn;

    public VkCredentials(String userId, String accessToken, long expiresIn) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
