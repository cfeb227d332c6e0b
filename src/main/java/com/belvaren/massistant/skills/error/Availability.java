package com.belvaren.massistant.skills.error;

/**
 * Represents existence of certain api object (method, variable etc) for the given API level
 *
 */
public enum Availability {
    /**
     * EXISTS_IN_LATER_API means the name is declared, but for a higher level than the one
     * requested.
     */
    EXISTS,
    MISSING, //no such name in our api
    EXISTS_IN_LATER_API
}
