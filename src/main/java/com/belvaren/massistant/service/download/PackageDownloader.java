/*
 * Download-thread job for one animation package. It resumes from any cached partial file,
 * downloads the archive into packagesDir and checks the file length against the declared size. It
 * then records an unfinished file in the cache or commits the cache, and sends message 4 with a
 * DownloadResult(downloaded, complete).
 */
package com.belvaren.massistant.service.download;

import android.os.Message;

import com.belvaren.massistant.animation.config.AnimationPackage;

import java.io.File;

final class PackageDownloader implements Runnable {
    private AnimationPackage animationPackage;
    final AnimationDownloadTask animationTask;

    PackageDownloader(AnimationDownloadTask animationTask, AnimationPackage animationPackage) {
        this.animationTask = animationTask;
        this.animationPackage = animationPackage;
    }

    @Override
    public final void run() {
        boolean downloaded = false;
        boolean complete = false;
        long downloadedSize = 0;
        // The cache is keyed by package name and size as text. The length of an existing cached
        // file becomes the resume offset, and 0 means start from the beginning.
        String cachedPath = this.animationTask.cache.getCachedPath(this.animationPackage.getName(),
                Integer.toString(this.animationPackage.getSize()));
        if (cachedPath != null) {
            File cachedFile = new File(cachedPath);
            if (cachedFile.exists()) {
                downloadedSize = cachedFile.length();
            }
        }
        try {
            String packName = String.format("%s/%s.zip", animationTask.packagesDir, this.animationPackage.getName());
            // A declared size of 0 skips the network. The length check below then also passes if
            // no file exists, because File.length() returns 0 for a missing file.
            if (this.animationPackage.getSize() == 0) {
                downloaded = true;
                complete = true;
            } else {
                complete = Downloader.downloadFile(this.animationTask.context, this.animationPackage.getUrl(),
                        packName, new PackageProgressListener(this), downloadedSize);
                // downloaded means downloadFile returned without throwing, and complete is its own
                // result. A DownloadException leaves both false.
                downloaded = true;
            }
        } catch (DownloadException e) {
            e.printStackTrace();
        }
        if (complete) {
            File downloadedPack = new File(String.format("%s/%s.zip", animationTask.packagesDir,
                    this.animationPackage.getName()));
            // Example: declared size 5000 and file length 4800 gives complete false, so the
            // partial file goes to the cache for the next attempt.
            complete = downloadedPack.length() == ((long) this.animationPackage.getSize());
            if (!complete) {
                String message = "Despite of success the file " + downloadedPack.getName() + "has not been downloaded";
            }
        }
        // A cancelled task stores the path even when the archive is whole, so nothing is committed
        // after cancellation.
        if (!complete || this.animationTask.cancelled) {
            animationTask.cache.store(this.animationPackage.getName(),
                    Integer.toString(this.animationPackage.getSize()),
                    String.format("%s/%s.zip", animationTask.packagesDir, this.animationPackage.getName()));
        } else {
            this.animationTask.cache.commit();
        }

        if (this.animationTask.handler != null) {
            Message message = new Message();
            message.what = 4;
            message.obj = new DownloadResult(downloaded, complete);
            this.animationTask.handler.sendMessage(message);
        }
    }
}
