package com.belvaren.massistant.service.social;

import android.app.Activity;
import android.text.TextUtils;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.twitter.TwitterAuthorizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Twitter account: the token and verifier of the sign-in, kept in SocialPreferences. The web page
 * gets them through WebInteraction; Twitter gives no birthdays, and nothing on the device posts to
 * it.
 */
public class TwitterService extends BaseSocialNetwork {

    public static final String NETWORK_NAME = SocialNetwork.TWITTER.toString();
    final Object lock = new Object();
    final SocialPreferences prefs;
    private final UserProfile profile;

    public TwitterService(MAssistantService service) {
        super(service);
        profile = new UserProfile();
        profile.setNetwork(SocialNetwork.TWITTER);
        profile.setLabelRes(R.string.sn_tweeter);
        prefs = SocialPreferences.getInstance(service);
    }

    @Override
    public final Boolean login(final Activity activity, ActionCallback l) {
        final TwitterLoginCallback callback = new TwitterLoginCallback(this);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TwitterAuthorizer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET").authorize(activity, callback);
            }
        });
        synchronized (lock) {
            try {
                while (callback.result == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }
        return callback.result == Boolean.TRUE;
    }

    @Override
    public final Boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    @Override
    public final void logout() {
        prefs.putValue("twitterVerifier", null);
        prefs.putValue("twitterName", null);
        deleteProfile();
    }

    @Override
    public final UserProfile getAccount() {
        if (!isLoggedIn()) return null;
        profile.setName(prefs.getValue("twitterName"));
        profile.setNickname(profile.getName());
        return profile;
    }

    @Override
    public final String getName() {
        return NETWORK_NAME;
    }

    @Override
    public final Boolean sendMessage(ContentItem item, Activity activity) {
        return false;
    }

    @Override
    public final List getEvents() {
        return new ArrayList();
    }

    @Override
    public final Integer getMaxLength() {
        return 140;
    }

    @Override
    public final String getUserId() {
        return prefs.getValue(NETWORK_NAME + ".uid");
    }

    @Override
    public final void updateProfile(UserProfile fixedProfile) {
        if (fixedProfile.getName() != null) {
            profile.setName(fixedProfile.getName());
            prefs.putValue("twitterName", fixedProfile.getName());
        }
    }

    public final String getToken() {
        return prefs.getValue(NETWORK_NAME + ".token");
    }

    public final String getVerifier() {
        return prefs.getValue("twitterVerifier");
    }
}
