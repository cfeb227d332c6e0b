package com.belvaren.auth;

/**
 * Stands in for the sign-in listener of the maker's auth library (used by its VK client).
 */
public interface AuthListener {

    void onCancel();

    void onAuthorized(AuthSession session);

    void onError(int error);
}
