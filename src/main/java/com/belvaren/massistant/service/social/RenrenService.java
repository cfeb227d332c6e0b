/*
 * Connects the app to Renren for login, logout, account data, feed posting and friends' birthdays.
 * Login posts the client's auth call through RenrenAuthRunnable and waits on lock until
 * RenrenAuthListener or RenrenAuthThread sets a result and notifies. State lives in
 * SocialPreferences under renren-prefixed keys. Two reporters map Renren error codes to saved
 * error names, with -1 standing for any unexpected throwable.
 */
package com.belvaren.massistant.service.social;

import android.app.Activity;
import android.text.TextUtils;

import com.common.util.Utils;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RawResourceIds;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.content.ContentType;
import com.belvaren.massistant.service.ErrorService;
import com.belvaren.massistant.service.assistant.AssistantJsonParser;
import com.belvaren.massistant.service.events.CalendarEvent;
import com.belvaren.massistant.util.DateRange;
import com.belvaren.massistant.util.DateUtils;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.feed.FeedPublishRequestParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RenrenService extends BaseSocialNetwork implements RawResourceIds {

    static final String TAG = RenrenService.class.getSimpleName();
    public static final String NETWORK_NAME = SocialNetwork.RENREN.toString();
    /**
     * Codes that both reporters map to rrlogin; they are scanned linearly.
     */
    private static final int[] ERROR_CODES = {452, 450, 2001, 2002};
    final Renren client;
    private final UserProfile profile;
    SocialPreferences prefs;
    ActionCallback listener;
    final Object lock = new Object();

    public RenrenService(MAssistantService service) {
        super(service);
        client = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY",
                            "YOUR_RENREN_APP_ID", service);
        profile = new UserProfile();
        profile.setNetwork(SocialNetwork.RENREN);
        profile.setLabelRes(R.string.sn_renren);
        prefs = SocialPreferences.getInstance(service);
        // moves a session key kept in the old store over to the social preferences
        prefs.getValue("renrenSessionKey");
    }

    @Override
    public final Boolean login(Activity activity, ActionCallback l) {
        final String[] perms = {"publish_feed"};
        listener = l;
        final RenrenAuthListener renrenAuthListener = new RenrenAuthListener(this);
        // blocks until the auth listener releases the lock
        synchronized(lock) {
            // The runnable is posted while lock is held. The listener must take the same lock to
            // notify, which it can only do once wait releases it, so the wakeup cannot be missed.
            if (activity instanceof Main) activity.runOnUiThread(new RenrenAuthRunnable(this, activity, perms, renrenAuthListener));
            try {
                lock.wait();
            }
            catch(InterruptedException e) {
                // interrupted: the current result is returned
            }
        }
        // Only an explicit true counts; a null result after interruption, or a false from finish,
        // both give false.
        final boolean result = renrenAuthListener.result == Boolean.TRUE;
        return result;
    }

    @Override
    public final void logout() {
        // Only the session key, uid and name are cleared; gender, birthday, city and country stay
        // stored. With the key and name gone, getAccount returns null and isLoggedIn returns
        // false.
        prefs.putValue("renrenSessionKey", null);
        prefs.putValue("renrenUid", null);
        prefs.putValue("renrenName", null);
        deleteProfile();
        client.b(service);
    }

    @Override
    public final UserProfile getAccount() {
        final String sessionKey = prefs.getValue("renrenSessionKey");
        final String name = prefs.getValue("renrenName");
        if (sessionKey == null && name == null) return null;
        final String gender = prefs.getValue("renrenGender");
        final String birthday = prefs.getValue("renrenBirthday");
        final String city = prefs.getValue("renrenCity");
        final String country = prefs.getValue("renrenCountry");
        profile.setName(name);
        profile.setGender(gender);
        profile.setBirthday(birthday);
        profile.setNickname(name);
        profile.setCity(city);
        profile.setCountry(country);
        return profile;
    }

    @Override
    public final String getName() {
        return NETWORK_NAME;
    }

    @Override
    public final Boolean isLoggedIn() {
        final String s = prefs.getValue("renrenSessionKey");
        // An empty session key counts as missing, but a stored name alone, as written by
        // updateProfile, still means logged in.
        if (TextUtils.isEmpty(s) && prefs.getValue("renrenName") != null) {
            return true;
        }
        return TextUtils.isEmpty(s) ? false : true;
    }

    @Override
    public final Boolean sendMessage(ContentItem content, Activity activity) {
        final String link = content.getLink();
        final String previewUrl = content.getCaption();
        // For IMAGE items the link is also the image; for every other type the caption serves as
        // the image.
        final String imageUrl = content.getType() != ContentType.IMAGE ? previewUrl : link;
        final FeedPublishRequestParam params = new FeedPublishRequestParam(content.getText(), content.getText(), link, imageUrl);
        boolean result = false;
        try {
            final com.renren.api.connect.android.feed.c response = client.a(params);
            response.a(); // a missing response fails here and is reported below
            // Success requires a positive a() from the response.
            if (response != null && response.a() > 0) result = true;
        }
        catch(com.renren.api.connect.android.a.c e) {
            reportErrorCode(e.b());
        }
        catch(Throwable e) {
            // Any other throwable maps to -1, which reportErrorCode saves as nointernet.
            reportErrorCode(-1);
        }
        return result;
    }

    /**
     * Records a per-network error only for 200 (rrpermissions) and for the ERROR_CODES entries
     * (rrlogin); other codes add nothing.
     */
    private void reportError(String network, int code) {
        final ErrorService errors = (ErrorService) service.findService("errors");
        if (errors == null) return;
        else {
            if (code == 200) errors.addSnError(network, "rrpermissions");
            else for(final int c : ERROR_CODES)
                if (code == c) {
                    errors.addSnError(network, "rrlogin");
                    break;
                }
        }
    }

    /**
     * Unlike reportError, this always saves something when the errors service exists. Example: 8
     * gives nointernet, 20213 gives rrpermissions, 2002 gives rrlogin, and 5 falls through to
     * unsolvable_error.
     */
    private void reportErrorCode(int code) {
        final ErrorService errors = (ErrorService) service.findService("errors");
        if (errors == null) return;
        else {
            if (code == 1 || code == 8 || code == -1) errors.saveLastCode("nointernet");
            else if (code == 200 || code == 20213) errors.saveLastCode("rrpermissions");
            else {
                for(final int c : ERROR_CODES)
                    if (code == c) {
                        errors.saveLastCode("rrlogin");
                        return;
                    }
                errors.saveLastCode("unsolvable_error");
            }
        }
    }

    private String[] getFriendIds() {
        String[] friendIds = null;
        // When client.a() is false, the call is recorded as code 450, which is saved as rrlogin,
        // and null is returned.
        if (!client.a()) {
            reportError("events", 450);
            reportErrorCode(450);
        }
        else {
            try {
                // The numeric ids are turned into strings for the batch request in loadFriends.
                final long[] ids = client.a(new AssistantJsonParser()).a();
                friendIds = new String[ids.length];
                for(int i = 0; i < ids.length; i++)
                    friendIds[i] = String.valueOf(ids[i]);
            }
            catch(com.renren.api.connect.android.a.c e) {
                reportError("friends", e.b());
                reportErrorCode(e.b());
            }
            catch(Throwable e) {
                reportErrorCode(-1);
            }
        }
        return friendIds;
    }

    @Override
    public final List getEvents() {
        return loadFriends();
    }

    private List loadFriends() {
        List<CalendarEvent> result = null;
        final String[] ids = getFriendIds();
        // Null ids mean the failure was already reported, so result stays null.
        if (ids != null) {
            final com.renren.api.connect.android.c.h request = new com.renren.api.connect.android.c.h(ids, Utils.join(",", "birthday", "name", "uid", "mainurl"));
            result = new ArrayList<CalendarEvent>();
            final DateRange range = getDefaultDateRange();
            try {
                final com.renren.api.connect.android.c.i response = client.a(request);
                // Entries with an empty d() are skipped. The rest become birthday events whose id
                // and profile address both come from a().
                for(final com.renren.api.connect.android.c.a friend : (ArrayList<com.renren.api.connect.android.c.a>) response.a()) if (Utils.isEmpty(friend.d()) == true) continue;
                else {
                    // d() is passed to parseDate with a full-date pattern and a month-day pattern.
                    final Date birthdayDate = DateUtils.parseDate(friend.d(), "yyy-MM-dd", "MM-dd");
                    final String imageUrl = friend.e();
                    final CalendarEvent event = CalendarEvent.createBirthday(String.valueOf(friend.a()), "renren", friend.b(), birthdayDate);
                    event.setUri(String.format("http://www.renren.com/profile.do?id=%d", friend.a()));
                    // Only events in the default date range are returned, so an empty list means
                    // none fall in range, while null signals a failure.
                    if (range.contains(event)) result.add(event);
                }
            }
            catch(com.renren.api.connect.android.a.c e) {
                reportError("friends", e.b());
                reportErrorCode(e.b());
                result = null;
            }
            catch(Throwable e) {
                reportErrorCode(-1);
                result = null;
            }
        }
        return result;
    }

    @Override
    public final Integer getMaxLength() {
        return 200;
    }

    @Override
    public final String getUserId() {
        return prefs.getValue("renrenUid");
    }

    @Override
    public final void updateProfile(UserProfile fixedProfile) {
        // Only the name is copied; a null name leaves both the profile and prefs untouched.
        if (fixedProfile.getName() != null) {
            profile.setName(fixedProfile.getName());
            SocialPreferences.getInstance(service).putValue("renrenName", fixedProfile.getName());
        }
    }
}
