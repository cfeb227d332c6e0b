/*
 * Download progress callback for a voice archive: it adds each chunk to downloadedBytes, posts
 * message 5 so the handler recomputes progress, and lets the download continue unless the task is
 * cancelled or stopped.
 */
package com.belvaren.massistant.service.download;

final class DownloadProgressListener implements ProgressListener {
    private PackageDownloadThread downloadThread;

    DownloadProgressListener(PackageDownloadThread downloadThread) {
        this.downloadThread = downloadThread;
    }

    @Override
    public final boolean onProgress(long amount) {
        this.downloadThread.voiceTask.downloadedBytes = (int) (((long) this.downloadThread.voiceTask.downloadedBytes)
                + amount);
        this.downloadThread.handler.sendEmptyMessage(5);
        return (this.downloadThread.voiceTask.cancelled || this.downloadThread.voiceTask.stopped) ? false : true;
    }
}
