package com.belvaren.twitter;

/**
 * Stands in for the sign-in listener of the maker's Twitter sign-in library.
 */
public interface TwitterAuthListener {

    void onError(int errorCode, Throwable ex);

    void onComplete(TwitterToken token);

    void onCancel();
}
