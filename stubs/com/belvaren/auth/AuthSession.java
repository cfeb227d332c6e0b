package com.belvaren.auth;

/**
 * Stands in for the signed-in session of the maker's auth library.
 */
public interface AuthSession {

    String getUserId();

    String getToken();
}
