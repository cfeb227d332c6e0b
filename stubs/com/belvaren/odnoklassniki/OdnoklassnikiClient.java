package com.belvaren.odnoklassniki;

import android.os.Bundle;

import java.util.List;

/**
 * Stands in for the maker's Odnoklassniki API client. Odnoklassniki can't be reached here: every
 * call fails with OdnoklassnikiException.
 */
public class OdnoklassnikiClient {

    public void setSession(OdnoklassnikiSession session) {
    }

    public void postLink(String link, String comment) throws OdnoklassnikiException {
        throw unreachable("links.post");
    }

    public List<Bundle> getFriends() throws OdnoklassnikiException {
        throw unreachable("friends.get");
    }

    public Bundle getCurrentUser() throws OdnoklassnikiException {
        throw unreachable("users.getCurrentUser");
    }

    private static OdnoklassnikiException unreachable(String method) {
        return new OdnoklassnikiException("Odnoklassniki is not reachable: " + method, -1);
    }
}
