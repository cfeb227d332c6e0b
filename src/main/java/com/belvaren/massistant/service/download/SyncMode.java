/*
 * Values a Downloader subclass returns from getSyncMode.
 */
package com.belvaren.massistant.service.download;

public enum SyncMode {

    NONE,

    ASSISTANT_ASSISTANT,

    ASSISTANT_SUITE,

    SUITE_ASSISTANT
}
