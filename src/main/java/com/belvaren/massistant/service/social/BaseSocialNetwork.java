package com.belvaren.massistant.service.social;

import android.app.Activity;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.service.events.EventProvider;
import com.belvaren.massistant.util.DateRange;
import com.belvaren.massistant.util.DateUtils;

import java.util.Calendar;
import java.util.List;

/**
 * One social network of the "sn" module: sign-in, the stored profile, wall posts and friends'
 * events. The profile id and token of a signed-in user are kept under "<name>.uid" and
 * "<name>.token" in SocialPreferences.
 */
public abstract class BaseSocialNetwork implements EventProvider {

    protected final MAssistantService service;

    public BaseSocialNetwork(MAssistantService service) {
        this.service = service;
    }

    /**
     * Blocks until the network's sign-in answers; must not be called on the UI thread.
     */
    public abstract Boolean login(Activity activity, ActionCallback callback);

    public abstract Boolean isLoggedIn();

    public abstract void logout();

    public abstract UserProfile getAccount();

    public abstract String getName();

    public abstract Boolean sendMessage(ContentItem item, Activity activity);

    public abstract List getEvents();

    public abstract Integer getMaxLength();

    public abstract String getUserId();

    /**
     * Takes the name the user corrected in the profile.
     */
    public abstract void updateProfile(UserProfile profile);

    public void removeProfile() {
        logout();
    }

    final void saveProfile(String userId, String token) {
        SocialPreferences prefs = SocialPreferences.getInstance(service);
        prefs.putValue(getName() + ".uid", userId);
        prefs.putValue(getName() + ".token", token);
    }

    final void deleteProfile() {
        saveProfile(null, null);
    }

    /**
     * The text fits the network's limit.
     */
    public Boolean isValidLength(ContentItem item) {
        String text = item.getText();
        return text == null || text.length() <= getMaxLength().intValue();
    }

    /**
     * Told once per start of the main screen that a stored sign-in exists; nothing to do by default.
     */
    public void notifyLoggedIn() {
    }

    /**
     * Today to the same day next month, the span of friends' events that the networks read.
     */
    public static DateRange getDefaultDateRange() {
        Calendar start = DateUtils.startOfDay(DateUtils.nowGmt());
        Calendar end = DateUtils.nowGmt();
        end.add(Calendar.MONTH, 1);
        return new DateRange(start.getTime(), DateUtils.endOfDay(end).getTime());
    }
}
