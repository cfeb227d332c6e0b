/*
 * Walks the assistant's pending notifications kept in the shared NotificationStore, restoring them
 * on create and discarding expired ones on pause. The "moveToNext" command peeks at the first
 * stored item, turns it into the text held in currentNotification and removes it from the store.
 * Scripts then read that text and "hasMore" through getProperty.
 */
package com.belvaren.massistant.service;

import android.util.Log;

import com.belvaren.massistant.BuildConfig;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.notification.NotificationItem;
import com.belvaren.massistant.notification.NotificationStore;

public class NotificationManager extends ServiceAdapter {

    private static final String TAG13 = NotificationManager.class.getName();
    private NotificationStore notifications;

    /**
     * Text of the last shown notification: either the item's own state or "description.title" of
     * its dialog.
     */
    private String currentNotification;

    public NotificationManager(MAssistantService service) {
        super(service);
        notifications = NotificationStore.getInstance(service);
    }

    @Override
    public void onCreate() {
        if (BuildConfig.DEBUG) {
            Log.d(TAG13, "Initializing dialogs");
        }
        notifications.restoreNotifications(service);
    }

    @Override
    public String getName() {
        return "notifications";
    }

    @Override
    public Object getProperty(String id) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG13, "Get NotificationsService property: " + id);
        }
        if (id.equals("currentNotification")) {
            return currentNotification;
        } else if ("hasMore".equals(id)) {
            return notifications.hasNotifications();
        } else if ("currentNotificationType".equals(id)) {
            /**
             * XXX Not properly supported for now
             */
            return super.getProperty(id);
        } else {
            return super.getProperty(id);
        }
    }

    @Override
    public Object handleCommand(String command, Object data) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG13, "Handling special command " + command);
        }
        if (command.equals("moveToNext")) {
            // peek leaves the item in the store; removal happens in setCurrentNotification.
            NotificationItem item = notifications.peek();
            if (item == null) {
                return Boolean.FALSE;
            }
            int pos = item.getId();
            String desc = item.getState();

            if (desc != null) {
                setCurrentNotification(pos, desc);
            } else {
                showNotificationAt(pos);
            }
            // This second call runs for every item, so when service.getDialogById finds a dialog,
            // its "description.title" replaces the item's state; the state survives only when no
            // dialog matches.
            showNotificationAt(item.getId());
            return Boolean.TRUE;
        } else {
            return super.handleCommand(command, data);
        }

    }

    public void showNotificationAt(int pos) {
        ScriptState state = service.getDialogById(pos);
        if (state != null) {
            // With description "reminder" and title "call", the text is "reminder.call".
            String notification = state.getDescription() + "." + state.getTitle();
            setCurrentNotification(pos, notification);
        }
    }

    public void setCurrentNotification(int pos, String notification) {
        // Removing by id here means an item leaves the store only once it has become the current
        // notification.
        notifications.removeById(pos);
        currentNotification = notification;
    }

    @Override
    public void onPause() {
        notifications.killExpired();
    }
}
