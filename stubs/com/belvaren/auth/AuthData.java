package com.belvaren.auth;

/**
 * Stands in for the signed-in credentials of the maker's auth library (its VK signer's secret and
 * token).
 */
public interface AuthData {

    String getSecret();

    String getAccessToken();
}
