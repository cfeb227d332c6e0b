package com.belvaren.massistant.service.download;

/**
 * What an animation download is for: an assistant, a suite, or an update of the current one.
 */
public enum ServiceType {
    ASSISTANT, SUITE, UPDATE
}
