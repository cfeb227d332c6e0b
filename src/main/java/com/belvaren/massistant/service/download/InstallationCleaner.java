package com.belvaren.massistant.service.download;

import com.belvaren.massistant.engine.PreferenceStore;

/**
 * Ends a failed or cancelled installation: the session fails; unfinished archives stay where the
 * download cache points, for the next try.
 */
final class InstallationCleaner implements Runnable {
    private final AnimationDownloadTask task;

    InstallationCleaner(AnimationDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        PreferenceStore.getInstance(task.context).setDownloading(false);
        task.listener6.onSessionFailed(task.downloadId);
    }
}
