package com.belvaren.massistant.service.download;

/**
 * Told by DownloadManager when the network no longer allows the current download, and when it
 * allows it again.
 */
public interface DownloadListener {
    void onWaitingForNetwork();

    void onCancelled();
}
