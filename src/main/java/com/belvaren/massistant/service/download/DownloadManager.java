package com.belvaren.massistant.service.download;

import android.content.Context;

import com.belvaren.massistant.util.NetworkMonitor;
import com.belvaren.massistant.util.NetworkType;

/**
 * Watches the network for the current download: when the network stops allowing it (wifi only,
 * or none) the task pauses and waits; when it allows it again the task starts or goes on. As
 * elsewhere in Downloader, resume() pauses a task and fail() lets it go on.
 */
public final class DownloadManager extends NetworkMonitor {
    private DownloadListener listener;
    private volatile Downloader currentTask;

    public DownloadManager(Context context) {
        super(context);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setCurrentTask(Downloader task) {
        this.currentTask = task;
    }

    /** With wifiOnly, only a wifi connection allows the download. */
    public boolean isNetworkAllowed(boolean wifiOnly) {
        return isNetworkAvailable(wifiOnly);
    }

    public void shutdown() {
        currentTask = null;
        unregister();
    }

    @Override
    protected void onNetworkTypeChanged(NetworkType lastState, NetworkType state) {
        Downloader task = currentTask;
        if (task == null) {
            return;
        }
        if (isNetworkAllowed(task.isActive())) {
            // a task that waited from its start is started, a paused one goes on
            if (task.getState() == DownloadState.IDLE) {
                task.start5();
            } else {
                task.fail();
            }
            if (listener != null) {
                listener.onCancelled();
            }
        } else {
            task.resume();
            if (listener != null) {
                listener.onWaitingForNetwork();
            }
        }
    }
}
