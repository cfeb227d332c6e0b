package com.belvaren.twitter;

/**
 * Stands in for the OAuth token of the maker's Twitter sign-in library.
 */
public interface TwitterToken {

    String getToken();

    String getVerifier();
}
