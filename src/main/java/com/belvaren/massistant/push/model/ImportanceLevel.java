package com.belvaren.massistant.push.model;

/**
 * How much an update on the server matters: none, a newer version, or one the user must install.
 */
public enum ImportanceLevel {
    NONE, NON_CRITICAL, CRITICAL
}
