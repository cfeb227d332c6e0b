/*
 * Lifecycle states of a download; Downloader.getState reports IDLE by default.
 */
package com.belvaren.massistant.service.download;

public enum DownloadState {

    IDLE,

    RUNNING,

    PAUSED,

    FINISHED,

    ERROR;
}
