package com.belvaren.odnoklassniki;

/**
 * Stands in for the sign-in listener of the maker's Odnoklassniki client.
 */
public interface OdnoklassnikiAuthListener {

    void onSuccess(OdnoklassnikiSession session);

    void onFailure();

    void onCancel();

    void markNoInternet();
}
