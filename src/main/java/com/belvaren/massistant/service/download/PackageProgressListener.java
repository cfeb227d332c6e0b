package com.belvaren.massistant.service.download;

/**
 * Counts the bytes of a package download into the task's progress; stops the copy once the task
 * is paused or stopped.
 */
final class PackageProgressListener implements ProgressListener {
    private PackageDownloader downloader;

    PackageProgressListener(PackageDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public final boolean onProgress(long amount) {
        AnimationDownloadTask task = this.downloader.animationTask;
        if (task.totalSize > 0) {
            long before = task.progressCount * 100L / task.totalSize;
            task.progressCount += (int) amount;
            long after = task.progressCount * 100L / task.totalSize;
            if (after > before) {
                task.notifyProgress((int) Math.min(after, 100L));
            }
        }
        return !task.cancelled;
    }
}
