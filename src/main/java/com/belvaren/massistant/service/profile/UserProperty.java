package com.belvaren.massistant.service.profile;

/**
 * The user properties whose change AssistantSettings reports through
 * ProfileListener.onUserPropertyChanged.
 */
public enum UserProperty {
    USER_GENDER,
    USER_BIRTHDAY
}
