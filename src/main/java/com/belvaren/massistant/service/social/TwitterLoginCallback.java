package com.belvaren.massistant.service.social;

import com.belvaren.massistant.service.ErrorService;
import com.belvaren.twitter.TwitterAuthListener;
import com.belvaren.twitter.TwitterToken;

/**
 * Stores a completed Twitter sign-in and wakes the waiting login; result stays null until then.
 */
final class TwitterLoginCallback implements TwitterAuthListener {

    private final TwitterService owner;
    Boolean result;

    TwitterLoginCallback(TwitterService owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(TwitterToken token) {
        owner.saveProfile(null, token.getToken());
        owner.prefs.putValue("twitterVerifier", token.getVerifier());
        finish(true);
    }

    @Override
    public void onError(int errorCode, Throwable ex) {
        ErrorService errors = (ErrorService) owner.service.findService("errors");
        if (errors != null) errors.saveLastCode("nointernet");
        finish(false);
    }

    @Override
    public void onCancel() {
        finish(false);
    }

    private void finish(boolean loggedIn) {
        synchronized (owner.lock) {
            result = loggedIn;
            owner.lock.notifyAll();
        }
    }
}
