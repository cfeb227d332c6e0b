/*
 * Finishes an Odnoklassniki login off the UI thread. It installs the session on the client, stores
 * its four credentials and the current user's details in SocialPreferences, saves the profile and
 * sets the callback's result. Whatever happens, the finally block notifies the service lock so the
 * blocked login call wakes up.
 */
package com.belvaren.massistant.service.social;

import android.os.Bundle;

import com.belvaren.odnoklassniki.OdnoklassnikiSession;

final class OdnoklassnikiAuthThread extends Thread {

    private OdnoklassnikiAuthCallback callback;
    private OdnoklassnikiSession session;

    OdnoklassnikiAuthThread(OdnoklassnikiAuthCallback owner, OdnoklassnikiSession credentials) {
        super();
        callback = owner;
        session = credentials;
    }

    @Override
    public final void run() {
        try {
            callback.owner.client.setSession(session);
            callback.owner.prefs.putValue("oi_user_id", session.getUserId());
            callback.owner.prefs.putValue("oi_session_key", session.getSessionKey());
            callback.owner.prefs.putValue("oi_auth_token", session.getAuthToken());
            callback.owner.prefs.putValue("oi_session_secret_key", session.getSessionSecretKey());
            final Bundle bundle = callback.owner.client.getCurrentUser();
            // result is false unless the user details arrive, so a null bundle leaves the
            // credentials stored but reports the login as failed.
            callback.result = false;
            if (bundle != null) {
                callback.owner.prefs.putValue("oiName", bundle.getString("name"));
                callback.owner.prefs.putValue("oiBirthday", bundle.getString("birthday"));
                callback.owner.prefs.putValue("oiGender", bundle.getString("gender"));
                callback.owner.prefs.putValue("oiCity", bundle.getString("city"));
                callback.owner.prefs.putValue("oiCountry", bundle.getString("country"));
                callback.result = true;
            }
            callback.owner.saveProfile(session.getUserId(), session.getAuthToken());
            final ActionCallback listener = callback.owner.listener;
            return;
        }
        catch(Exception e) {
            // Any exception, including one from the preference writes or saveProfile, makes the
            // login report false.
            callback.result = false;
            return;
        }
        finally {
            synchronized(callback.owner.lock) {
                callback.owner.lock.notifyAll();
            }
        }
    }
}
