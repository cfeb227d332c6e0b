package com.belvaren.massistant.service.download;

/**
 * Outcome of one package download: downloaded is false when the server refused it, complete is
 * true when the whole archive is on disk.
 */
final class DownloadResult {
    final boolean downloaded;
    final boolean complete;

    DownloadResult(boolean downloaded, boolean complete) {
        this.downloaded = downloaded;
        this.complete = complete;
    }
}
