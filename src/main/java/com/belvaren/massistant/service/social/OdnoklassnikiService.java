/*
 * Connects the app to Odnoklassniki for login, logout, account data, link posting and friends'
 * birthdays. Login shows the auth dialog on the UI thread and blocks on lock until
 * OdnoklassnikiAuthCallback or OdnoklassnikiAuthThread sets a result. Those helpers reach back
 * into prefs, client, lock and listener, which is why these fields are package-visible. Session
 * and profile data live in SocialPreferences under oi-prefixed keys, and failures are recorded in
 * the errors service rather than thrown.
 */
package com.belvaren.massistant.service.social;

import android.app.Activity;
import android.os.Bundle;

import com.common.util.Utils;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.service.ErrorService;
import com.belvaren.massistant.service.events.CalendarEvent;
import com.belvaren.massistant.util.DateRange;
import com.belvaren.massistant.util.DateUtils;
import com.belvaren.odnoklassniki.OdnoklassnikiClient;
import com.belvaren.odnoklassniki.OdnoklassnikiException;
import com.belvaren.odnoklassniki.OdnoklassnikiSession;

import java.util.ArrayList;
import java.util.List;

public class OdnoklassnikiService extends BaseSocialNetwork {

    static final String TAG = OdnoklassnikiService.class.getSimpleName();
    public static final String NETWORK_NAME = SocialNetwork.ODNOKLASSNIKI.toString();
    SocialPreferences prefs;
    OdnoklassnikiClient client;
    ActionCallback listener;
    /**
     * Monitor shared with the auth helpers: they call notifyAll on it, and login waits on it.
     */
    final Object lock = new Object();
    /**
     * A single UserProfile reused across calls; getAccount and updateProfile overwrite its fields
     * in place.
     */
    private final UserProfile profile;

    public OdnoklassnikiService(MAssistantService service) {
        super(service);
        profile = new UserProfile();
        profile.setNetwork(SocialNetwork.ODNOKLASSNIKI);
        profile.setLabelRes(R.string.sn_odnoklassniki);
        client = new OdnoklassnikiClient();
        prefs = SocialPreferences.getInstance(service);
    }

    @Override
    public final Boolean login(Activity activity, ActionCallback l) {
        listener = l;
        final OdnoklassnikiAuthCallback odnoklassnikiAuthCallback = new OdnoklassnikiAuthCallback(this);
        // The dialog is posted before the lock is taken. A notify that arrives early is not lost,
        // because the loop tests result rather than relying on the wakeup.
        activity.runOnUiThread(new ShowAuthDialogRunnable(this, activity, odnoklassnikiAuthCallback));
        // blocks until the auth callback sets a result
        synchronized(lock) {
            try {
                while(odnoklassnikiAuthCallback.result == null) {
                    lock.wait();
                }
            }
            catch(InterruptedException e) {
                // interrupted: the current result is returned
            }
        }
        return odnoklassnikiAuthCallback.result != null ? odnoklassnikiAuthCallback.result : false;
    }

    @Override
    public final void logout() {
        // Writing null removes each key, since SharedPreferences treats a null string as a
        // removal. Afterwards isLoggedIn and getAccount see no account.
        prefs.putValue("oiName", null);
        prefs.putValue("oiBirthday", null);
        prefs.putValue("oiGender", null);
        prefs.putValue("oiCity", null);
        prefs.putValue("oiCountry", null);
        prefs.putValue("oi_user_id", null);
        prefs.putValue("oi_session_key", null);
        prefs.putValue("oi_auth_token", null);
        prefs.putValue("oi_session_secret_key", null);
        deleteProfile();
        Utils.request("auth.expireSession", new Bundle(), null);
        client.setSession(null);
    }

    @Override
    public final UserProfile getAccount() {
        final String user_id = prefs.getValue("oi_user_id");
        final String name = prefs.getValue("oiName");
        // There is no account only when both the id and the name are missing. A name alone, stored
        // through updateProfile, still yields a profile.
        if (user_id == null && name == null) return null;
        final String birthday = prefs.getValue("oiBirthday");
        final String gender = prefs.getValue("oiGender");
        final String city = prefs.getValue("oiCity");
        final String country = prefs.getValue("oiCountry");
        profile.setName(name);
        profile.setBirthday(birthday);
        profile.setGender(gender);
        profile.setCity(city);
        profile.setCountry(country);
        profile.setNickname(name);
        return profile;
    }

    @Override
    public final String getName() {
        return NETWORK_NAME;
    }

    @Override
    public final Boolean isLoggedIn() {
        final String id = prefs.getValue("oi_user_id");
        // Example: a missing id with oiName set by updateProfile gives true; a present id gives
        // true regardless of the name; both missing gives false.
        if (id == null && prefs.getValue("oiName") != null) {
            return true;
        }
        return id == null ? false : true;
    }

    @Override
    public final Boolean sendMessage(ContentItem content, Activity activity) {
        boolean result = false;
        final OdnoklassnikiSession credentials = getSession();
        // The session is rebuilt from prefs on every send, so a logout or a fresh login is picked
        // up at once.
        client.setSession(credentials);
        // Only LINK and VIDEO items are posted; every other type returns false without recording
        // an error.
        switch(content.getType()) {
            case LINK:
            case VIDEO:
                try {
                    client.postLink(content.getLink(), content.getText());
                    result = true;
                }
                catch(OdnoklassnikiException e) {
                    reportErrorCode(e.getCode());
                }
        }
        return result;
    }

    /**
     * Adds a per-network error under the given name, and only for codes 102, 103 and 10000; other
     * codes are left to reportErrorCode.
     */
    private void reportError(String network, int code) {
        final ErrorService errors = (ErrorService) service.findService("errors");
        if (errors != null && (code == 102 || code == 103 || code == 10000)) errors.addSnError(network, "oierror");
    }

    /**
     * Saves the last error code. 102, 103 or 10000 give oierror; any other non-zero code gives
     * nointernet only when the network is down; zero, or any code while the network is up, saves
     * nothing. Example: code -1 with no connection saves nointernet.
     */
    private void reportErrorCode(int code) {
        final ErrorService errors = (ErrorService) service.findService("errors");
        if (errors == null) return;
        else if (code == 102 || code == 103 || code == 10000) errors.saveLastCode("oierror");
        else if (code != 0 && !Utils.isNetworkAvailable(service)) errors.saveLastCode("nointernet");
    }

    private OdnoklassnikiSession getSession() {
        OdnoklassnikiSession credentials = null;
        final String userId = prefs.getValue("oi_user_id");
        final String accessToken = prefs.getValue("oi_auth_token");
        // Without both a user id and an auth token no session is built and null is returned; the
        // session key and secret may still be null.
        if (Utils.isAnyEmpty(new String[] {userId, accessToken})) return credentials;
        final String sessionKey = prefs.getValue("oi_session_key");
        final String sessionSecretKey = prefs.getValue("oi_session_secret_key");
        credentials = new OdnoklassnikiSession(userId, accessToken, sessionKey, sessionSecretKey);
        return credentials;
    }

    @Override
    public final List getEvents() {
        final OdnoklassnikiSession credentials = getSession();
        // Missing credentials are recorded as code 10000 in both reporters, giving oierror, and
        // the method returns null rather than an empty list.
        if (credentials == null) {
            reportError("events", 10000);
            reportErrorCode(10000);
        }
        else {
            return loadEvents(credentials);
        }
        return null;
    }

    private List loadEvents(OdnoklassnikiSession credentials) {
        List<CalendarEvent> events = null;
        client.setSession(credentials);
        try {
            final List<Bundle> app_fields = client.getFriends();
            // A null friends list becomes FetchException so it shares the failure path; its code
            // -1 yields nointernet only when offline.
            if (app_fields == null) throw new FetchException();
            events = new ArrayList<CalendarEvent>();
            final DateRange fixedDateRange = getDefaultDateRange();
            // Each friend becomes an all-day birthday event carrying its url. Only events inside
            // the default date range are kept, so an empty list means no birthdays fall in range,
            // while null means failure.
            for(final Bundle bundle : app_fields) {
                final String name = bundle.getString("name");
                final String birthday = bundle.getString("birthday");
                final String uid = bundle.getString("uid");
                final String uri = bundle.getString("url");
                final CalendarEvent birthdayEvent = CalendarEvent.createBirthday(uid, "odnoklassniki", name, DateUtils.parseDateWith(birthday, "yyy-MM-dd"));
                birthdayEvent.setAllDay(true);
                birthdayEvent.setUri(uri);
                if (fixedDateRange.contains(birthdayEvent)) events.add(birthdayEvent);
            }
        }
        catch(OdnoklassnikiException e) {
            reportError("events", e.getCode());
            reportErrorCode(e.getCode());
            events = null;
        }
        catch(FetchException e) {
            reportErrorCode(-1);
            events = null;
        }
        return events;
    }

    @Override
    public final Integer getMaxLength() {
        return 200;
    }

    @Override
    public final String getUserId() {
        return prefs.getValue("oi_user_id");
    }

    @Override
    public final void updateProfile(UserProfile fixedProfile) {
        // Only the name is taken from fixedProfile, and a null name changes nothing. The stored
        // oiName alone makes isLoggedIn true and getAccount non-null.
        if (fixedProfile.getName() != null) {
            profile.setName(fixedProfile.getName());
            SocialPreferences.getInstance(service).putValue("oiName", fixedProfile.getName());
        }
    }
}
