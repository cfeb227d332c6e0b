/*
 * Message handler on the voice task's looper thread that drives VoiceDownloadTask. Code 1 starts a
 * download thread from IDLE, 3 and 6 set cancelled and PAUSED, and 4 clears cancelled and starts a
 * thread if none is running. Code 5 recomputes progress, and 2 reports the outcome and quits the
 * looper. Progress gives half its weight to downloading and half to unpacking.
 */
package com.belvaren.massistant.service.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TaskHandler extends Handler {
    private VoiceDownloadTask voiceTask;

    private TaskHandler(VoiceDownloadTask voiceTask) {
        super();
        this.voiceTask = voiceTask;
    }

    TaskHandler(VoiceDownloadTask voiceTask, byte ignored) {
        this(voiceTask);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (this.voiceTask.state == DownloadState.IDLE) {
                this.voiceTask.state = DownloadState.RUNNING;
                // Missing storage paths end the task at once with NO_SD_CARD through message 2.
                if (this.voiceTask.voiceDir == null || this.voiceTask.zipPath == null) {
                    this.voiceTask.state = DownloadState.ERROR;
                    this.voiceTask.error = DownloadError.NO_SD_CARD;
                    if (this.voiceTask.handler != null) {
                        this.voiceTask.handler.sendEmptyMessage(2);
                        return;
                    }
                    return;
                }
                new PackageDownloadThread(this.voiceTask, this.voiceTask.handler).start();
                this.voiceTask.notifyStarted();
            }
        } else if (msg.what == 3 || msg.what == 6) {
            this.voiceTask.cancelled = true;
            this.voiceTask.state = DownloadState.PAUSED;
            if (msg.what != 6) {
                this.voiceTask.notifyResumed();
            }
        } else if (msg.what == 4) {
            this.voiceTask.cancelled = false;
            // The downloading flag prevents a second thread while the previous one is still inside
            // its run.
            if (!this.voiceTask.downloading) {
                new PackageDownloadThread(this.voiceTask, this.voiceTask.handler).start();
            }
            this.voiceTask.notifyFailed();
        } else if (msg.what == 5) {
            // Example: 600 of 1000 bytes downloaded gives 30, plus 0 of 1 unpacked, so 30. Once
            // fully downloaded with 400 of 800 bytes unpacked, it is 50 + 25 = 75.
            int progress = Math.round((float) this.voiceTask.downloadedBytes
                    / this.voiceTask.totalDownloadSize * 50.0f)
                    + Math.round((float) this.voiceTask.unpackedBytes
                    / this.voiceTask.totalUnpackedSize * 50.0f);
            // Only increases are reported, so repeated or lower values are dropped.
            if (progress > this.voiceTask.lastProgress) {
                this.voiceTask.lastProgress = progress;
                this.voiceTask.notifyProgress(this.voiceTask.lastProgress);
            }
        } else if (msg.what == 2) {
            this.voiceTask.stopped = true;
            if (this.voiceTask.state == DownloadState.ERROR) {
                this.voiceTask.notifyError(this.voiceTask.error);
            } else if (this.voiceTask.state == DownloadState.FINISHED) {
                this.voiceTask.notifyPaused();
            } else {
                this.voiceTask.notifyFinished();
            }
            // Clearing handler turns the task's control methods into no-ops, and quitting the
            // looper lets run() return.
            this.voiceTask.handler = null;
            Looper.myLooper().quit();
        }
    }
}
