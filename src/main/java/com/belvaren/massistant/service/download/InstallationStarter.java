package com.belvaren.massistant.service.download;

import com.belvaren.massistant.engine.PreferenceStore;

/**
 * Marks that an animation installation is under way (the session's end clears the mark).
 */
final class InstallationStarter implements Runnable {
    private final AnimationDownloadTask task;

    InstallationStarter(AnimationDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        PreferenceStore.getInstance(task.context).setDownloading(true);
    }
}
