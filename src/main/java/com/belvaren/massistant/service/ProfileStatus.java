/*
 * Outcomes of a profile operation: login, creation, merge, error, or an empty profile.
 */
package com.belvaren.massistant.service;

public enum ProfileStatus {
    LOGIN,
    CREATE,
    MERGE,
    ERROR,
    PROFILE_EMPTY
}
