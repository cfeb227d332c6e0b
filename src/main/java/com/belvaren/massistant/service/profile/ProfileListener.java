package com.belvaren.massistant.service.profile;

/**
 * Told by AssistantSettings about profile events: a value changed on this device, values came in
 * from the server, a user property changed. Subclasses override what they need.
 */
public abstract class ProfileListener {

    /** A profile value was changed here; key names it. */
    protected void onProfileChanged(String key) {
    }

    /** The profile was saved from the server's answer; key names what came in. */
    protected void onProfileSynced(String key) {
    }

    protected void onUserPropertyChanged(UserProperty property) {
    }
}
