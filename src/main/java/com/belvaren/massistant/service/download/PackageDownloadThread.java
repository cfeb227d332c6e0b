/*
 * Worker thread that downloads a voice archive to zipPath, resuming from downloadedBytes, then
 * unpacks it, adds the keys and config files if they are absent, deletes the archive and posts
 * message 2. The outcome is left in the task's state and error for TaskHandler to report. While it
 * runs, the task's downloading flag is true, so TaskHandler does not start a second thread.
 */
package com.belvaren.massistant.service.download;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class PackageDownloadThread extends Thread {
    final VoiceDownloadTask voiceTask;
    Handler handler;

    public PackageDownloadThread(VoiceDownloadTask voiceTask, Handler handler) {
        super();
        this.voiceTask = voiceTask;
        // Rejected up front because both the progress listener and notifyFinished send through
        // this handler.
        if (handler == null) {
            throw new IllegalArgumentException("handler null");
        }
        this.handler = handler;
    }

    private void notifyFinished() {
        // Sends only while the looper's thread is alive, since message 2 makes TaskHandler quit
        // that looper.
        if (this.handler.getLooper().getThread().isAlive()) {
            this.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public final void run() {
        this.voiceTask.downloading = true;
        try {
            boolean downloaded = Downloader.downloadFile(this.voiceTask.context, this.voiceTask.voiceName,
                    this.voiceTask.zipPath, new DownloadProgressListener(this), this.voiceTask.downloadedBytes);
            // A cancelled download returns without notifying and leaves the partial archive in
            // place.
            if (this.voiceTask.cancelled) {
                return;
            }
            if (downloaded) {
                // Any unpack failure, whatever its cause, is reported as SD_CARD_FULL.
                if (this.voiceTask.unpackVoice()) {
                InputStream is = null;
                String message = String.valueOf(this.voiceTask.filesDir);
                String keysPath = this.voiceTask.filesDir + "/SVOXKEYS.txt";
                File keys = new File(keysPath);
                // The keys file is copied from assets only when it is missing, and a failed copy
                // does not fail the install.
                if (!keys.exists()) {
                    try {
                        is = this.voiceTask.context.getAssets().open("svox/SVOXKEYS.txt");
                        VoiceDownloadTask.copyStream(is, new FileOutputStream(keys), null);
                    } catch (IOException e) {
                    }
                }
                this.voiceTask.writeConfig();
                this.voiceTask.state = DownloadState.FINISHED;
                this.voiceTask.error = null;
                } else {
                    this.voiceTask.state = DownloadState.ERROR;
                    this.voiceTask.error = DownloadError.SD_CARD_FULL;
                }
                // The archive is deleted after both unpack outcomes.
                new File(this.voiceTask.zipPath).delete();
                notifyFinished();
            } else {
                // downloadFile returning false and throwing DownloadException are both treated as
                // SERVER_ERROR.
                this.voiceTask.error = DownloadError.SERVER_ERROR;
                this.voiceTask.state = DownloadState.ERROR;
                notifyFinished();
            }
        } catch (DownloadException e) {
            this.voiceTask.error = DownloadError.SERVER_ERROR;
            this.voiceTask.state = DownloadState.ERROR;
            notifyFinished();
        } finally {
            this.voiceTask.downloading = false;
        }
    }
}
