package com.belvaren.massistant.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;

/**
 * The download notifications: the progress and the status (paused, waiting for the network) of
 * the downloads, and one result per kind of download (ids R.id.notification_download_*). The
 * result of an animation download opens the download dialog at the state named by its tag.
 */
public final class DownloadNotifications {
    /** The ids AnimationService clears at start-up. */
    private static final int PROGRESS_ID = 3;
    private static final int STATUS_ID = 4;

    private final Context context;
    private NotificationManager manager;

    public DownloadNotifications(Context context) {
        this.context = context;
    }

    private NotificationManager manager() {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private Notification.Builder builder(int icon, String title, String text) {
        return new Notification.Builder(context).setSmallIcon(icon).setContentTitle(title).setContentText(text)
                .setTicker(text).setWhen(System.currentTimeMillis());
    }

    /** Removes the progress and the status (the results stay until hidden). */
    public void cancelAll() {
        hideProgress();
        hideStatus();
    }

    /** Lets go of the system service; the next notification takes it again. */
    public void release() {
        manager = null;
    }

    public void hide(int id) {
        manager().cancel(id);
    }

    /** value of max, e.g. 150 of 400 shows 37%. */
    public void showProgress(String title, int max, int value) {
        int percent = max > 0 ? value * 100 / max : 0;
        String text = context.getString(R.string.download_progress_text_format, title, Integer.valueOf(percent));
        manager().notify(PROGRESS_ID, builder(android.R.drawable.stat_sys_download, title, text)
                .setOngoing(true).setProgress(max, value, false).build());
    }

    public void hideProgress() {
        manager().cancel(PROGRESS_ID);
    }

    public void showStatus(String title, String message) {
        manager().notify(STATUS_ID, builder(android.R.drawable.stat_sys_download, title, message)
                .setOngoing(true).build());
    }

    public void hideStatus() {
        manager().cancel(STATUS_ID);
    }

    /** tag tells the results apart (e.g. "ANIMATION_FINISHED", "ERROR"). */
    public void showResult(int id, String tag, String title, String message, boolean animation) {
        Notification.Builder result = builder(android.R.drawable.stat_sys_download_done, title, message)
                .setAutoCancel(true);
        if (animation) {
            Intent intent = new Intent(context, Main.class);
            intent.setAction("com.belvaren.massistant.action.START_DIALOG." + tag);
            intent.putExtra("EXTRA_START_XML_ID", R.raw.download);
            intent.putExtra("EXTRA_START_STATE", tag);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
        }
        manager().notify(id, result.build());
    }
}
