/*
 * Callbacks a Downloader fires through its notify methods, and only when a listener is set.
 */
package com.belvaren.massistant.service.download;

public interface DownloadTaskListener {

    void onStarted();

    void onPaused();

    void onResumed();

    void onFinished();

    void onFailed();

    void onProgress(int progress);

    void onError(DownloadError downloadError);
}
