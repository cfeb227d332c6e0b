package com.belvaren.massistant.service.download;

import java.io.File;

/**
 * Ends a complete installation: drops the downloaded archives and completes the session.
 */
final class InstallationFinisher implements Runnable {
    private final AnimationDownloadTask task;

    InstallationFinisher(AnimationDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        deletePackages(task);
        task.listener6.onSessionComplete(task.downloadId);
    }

    private static void deletePackages(AnimationDownloadTask task) {
        if (task.packagesDir == null) {
            return;
        }
        File[] files = new File(task.packagesDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
