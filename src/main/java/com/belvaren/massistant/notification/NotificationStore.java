/*
 * Keeps the app's pushed notifications in a priority-sorted list plus a sorted map from expiry
 * time to id, and saves both to a private file as two serialized objects, list first.
 * addNotification posts the system notification, records its deadline, arms NotificationKiller for
 * the earliest deadline, caps the items per priority, re-sorts and saves. Expired items leave
 * through the killer or killExpired, which both call removeById and then reschedule. A single
 * instance loads the file on creation, drops entries already past due and arms the killer.
 */
package com.belvaren.massistant.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.ActionScheduler;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.service.trigger.ActionTrigger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class NotificationStore {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NotificationStore instance;

    static final String TAG = NotificationStore.class.getSimpleName();

    private static final String NOTIFICATIONS_FILE = "notifications_file";

    /**
     * Default lifetime of notification in seconds
     */
    public static final long DEFAULT_LIFETIME = 3600L * 12;

    /**
     * Sorts notifications by ascending priority value.
     */
    private Comparator comparator = new PriorityComparator();

    /**
     * One instance for the life of the store; scheduleNextKill cancels and schedules this same
     * object.
     */
    private ActionTrigger killer = new NotificationKiller(this);

    private Context context;
    private final NotificationManager notificationManager;

    /**
     * Kept ascending by priority value after every add; the sort is stable, so items with equal
     * priority stay oldest first.
     */
    private LinkedList<NotificationItem> notifications;

    // is a sorted map of ExpirationTime:NotificationItem.id pairs
    TreeMap<Long, Integer> lifetimes;

    /**
     * The context only matters on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static NotificationStore getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationStore.class) {
                if (instance == null) {
                    instance = new NotificationStore(context);
                }
            }
        }
        return instance;
    }

    private NotificationStore(Context context) {
        // Stores the application context, which outlives the caller's context.
        this.context = context.getApplicationContext();

        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        FileInputStream fis = null;
        try {
            // Reads in the same order that save writes: list, then map.
            fis = this.context.openFileInput(NOTIFICATIONS_FILE);
            ObjectInputStream ois = new ObjectInputStream(fis);

            Object notif = ois.readObject();
            // instanceof checks only the collection type, not its elements; wrong element types
            // surface later as a ClassCastException in purgeExpired.
            if (notif != null && notif instanceof LinkedList) {
                notifications = (LinkedList<NotificationItem>) notif;
            }

            Object lifetime = ois.readObject();
            if (lifetime != null && lifetime instanceof TreeMap) {
                lifetimes = (TreeMap<Long, Integer>) lifetime;
            }
        } catch (Exception e) {
            // a missing or unreadable file leaves the store empty
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    // nothing more to release
                }
            }
        }

        if (notifications == null) {
            notifications = new LinkedList<NotificationItem>();
        }

        if (lifetimes == null) {
            lifetimes = new TreeMap<Long, Integer>();
        }

        // Purging first means the killer is armed for a deadline that is not already past.
        purgeExpired();
        scheduleNextKill();
    }

    public final void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    public final void showOngoing(MAssistantService service,
            NotificationItem notificationItem) {
        // Ongoing notifications are only posted: they get no expiry entry, no list slot and are
        // not saved.
        int id = notificationItem.getId();
        Notification notification = buildNotification(service,
                notificationItem, "com.belvaren.massistant.ONGOING_NOTIFICATION");

        // Assigns rather than ORs, so these two flags replace any flags the builder set.
        notification.flags = Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONGOING_EVENT;

        notificationManager.notify(id, notification);
    }

    public final synchronized void addNotification(MAssistantService service,
            NotificationItem notificationItem) {
        int id = notificationItem.getId();
        Notification notification = buildPushNotification(service,
                notificationItem);

        notificationManager.notify(id, notification);

        // Example: a lifetime of 0 falls back to 43200 s, so the expiry is now + 43,200,000 ms.
        long lifetime = notificationItem.getLifetime() > 0 ? notificationItem.getLifetime()
                : DEFAULT_LIFETIME;

        final long expiryTime = System.currentTimeMillis() + lifetime * 1000;
        // Removing through the values view drops any earlier deadline for the same id, so
        // re-adding an item keeps only its newest expiry; put then replaces any id already stored
        // under the same millisecond.
        lifetimes.values().removeAll(Collections.singleton(id));
        lifetimes.put(expiryTime, id);

        scheduleNextKill();

        // purgeExpired compares this value to drop the item when the file is next loaded.
        notificationItem.setExpiry(expiryTime);

        enqueue(notificationItem);

        // Sorting follows enqueue because enqueue appends at the tail.
        Collections.sort(notifications, comparator);
        save();
    }

    /**
     * Priorities above 1 allow at most two items per priority value; priority 1 or lower has no
     * cap and skips the scan. During the scan an item with the same id is removed and not counted.
     * Example: adding a priority 3 item while two other priority 3 items exist gives a total of 2,
     * which reaches the limit, so the first of them (the oldest, by the stable sort) is dropped
     * and its system notification cancelled, leaving two.
     */
    private synchronized void enqueue(NotificationItem notificationItem) {
        int limit = notificationItem.getPriority() > 1 ? 2 : 0;
        if (limit > 0) {
            int total = 0;
            NotificationItem oldest = null;

            Iterator<NotificationItem> iterator = this.notifications.iterator();
            while (iterator.hasNext()) {
                NotificationItem item = iterator.next();
                if (notificationItem.getId() == item.getId()) {
                    iterator.remove();
                    continue;
                }

                if (item.getPriority() == notificationItem.getPriority()) {
                    total++;
                    if (oldest == null) {
                        oldest = item;
                    }
                }
            }

            // When total is at least 2, oldest was set at the first match, so it is not null here.
            if (total >= limit) {
                notifications.remove(oldest);
                cancelNotification(oldest.getId());
            }
        }

        notifications.add(notificationItem);
    }

    /**
     * Cancels the system notification even when no stored item matches. Saves only when an item is
     * found and returns it, else null. It leaves the expiry map alone; callers remove that entry
     * themselves.
     */
    public final synchronized NotificationItem removeById(int id) {
        notificationManager.cancel(id);

        NotificationItem item = null;

        Iterator<NotificationItem> iterator = notifications.iterator();

        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.getId() != id) {
                // Reset so that a loop ending without a match returns null instead of the last
                // item seen.
                item = null;
                continue;
            }

            iterator.remove();
            save();
            break;
        }

        return item;
    }

    /**
     * Ticker, title and message pass through ValueResolver before display. Tapping sends the
     * item's action to MAssistantService with the main category, the given category, and the
     * item's id, state and priority. Dismissing sends the same action with the deleted category,
     * id and priority but no state.
     */
    private static Notification buildNotification(MAssistantService service,
            NotificationItem notificationItem, String category) {

        String ticker = ValueResolver.resolve(service, notificationItem.getTicker());
        Notification notification = new Notification(R.drawable.notification_icon,
                ticker, System.currentTimeMillis());

        final int priority = notificationItem.getPriority();

        String action = notificationItem.getAction();
        int startId = notificationItem.getId();
        String state = notificationItem.getState();

        Intent intent = new Intent(action);
        intent.setClass(service, MAssistantService.class);
        intent.addCategory("com.belvaren.massistant.MAssistantService.CATEGORY_MAIN");
        if (!ArrayChecks.isEmpty(category)) {
            intent.addCategory(category);
        }

        intent.putExtra("EXTRA_START_XML_ID", startId);
        intent.putExtra("EXTRA_START_STATE", state);
        intent.putExtra("EXTRA_NOTIFICATION_PRIORITY", priority);

        // With request code 0 and FLAG_UPDATE_CURRENT, Android matches PendingIntents by action,
        // categories and target class but not by extras, so items sharing an action share one
        // PendingIntent whose extras the latest build overwrites.
        PendingIntent pendingIntent = PendingIntent.getService(service,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(service,
                ValueResolver.resolve(service, notificationItem.getTitle()),
                ValueResolver.resolve(service, notificationItem.getMessage()),
                pendingIntent);

        Intent deletedIntent = new Intent(action);
        deletedIntent.setClass(service, MAssistantService.class);
        deletedIntent.addCategory("com.belvaren.massistant.MAssistantService.CATEGORY_DELETED");

        deletedIntent.putExtra("EXTRA_START_XML_ID", startId);
        deletedIntent.putExtra("EXTRA_NOTIFICATION_PRIORITY", priority);

        PendingIntent deletePending = PendingIntent
                .getService(service, 0, deletedIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        notification.deleteIntent = deletePending;

        return notification;
    }

    private static Notification buildPushNotification(
            MAssistantService service,
            NotificationItem notificationItem) {

        Notification notification = buildNotification(service,
                notificationItem, "com.belvaren.massistant.PUSH_NOTIFICATION");
        // Priority 1 or lower gets the default sound, vibration and lights; higher values are
        // posted silently.
        if (notificationItem.getPriority() <= 1) {
            notification.defaults = Notification.DEFAULT_ALL;
        }

        return notification;
    }

    /**
     * Re-posts every stored item as a push notification; the list, the map and the file are
     * unchanged.
     */
    public final synchronized void restoreNotifications(MAssistantService service) {
        Iterator<NotificationItem> iterator = this.notifications.iterator();

        while (iterator.hasNext()) {
            NotificationItem notificationItem = iterator.next();

            Notification notification = buildPushNotification(service,
                    notificationItem);
            notificationManager.notify(notificationItem.getId(), notification);
        }
    }

    private void save() {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE overwrites the previous file each time.
            fos = this.context.openFileOutput(NOTIFICATIONS_FILE, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this.notifications);
            oos.writeObject(this.lifetimes);

            // Closing the object stream also closes fos; the finally block covers the case where
            // writing throws first.
            oos.close();
        } catch (Exception e) {
            // the model is kept in memory only
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    // nothing more to release
                }
            }
        }
    }

    /**
     * Schedules the killer for the earliest expiry time.
     */
    final synchronized void scheduleNextKill() {
        // With an empty map nothing is cancelled or scheduled; a killer that still fires sees the
        // empty map and returns.
        if (!lifetimes.isEmpty()) {
            ActionScheduler scheduler = ActionScheduler.getInstance(context);
            scheduler.cancel(killer);

            scheduler.schedule(killer, lifetimes.firstKey());
        }
    }

    /**
     * Removes expired notifications.
     */
    private synchronized void purgeExpired() {
        try {
            final Iterator<NotificationItem> iterator = notifications.iterator();
            final long now = System.currentTimeMillis();

            while (iterator.hasNext()) {
                NotificationItem nextItem = iterator.next();

                // Items and map keys are checked separately against the same now, so both drop the
                // same deadlines.
                if (nextItem.getExpiry() < now) {
                    notificationManager.cancel(nextItem.getId());
                    iterator.remove();
                }
            }

            Iterator<Long> iter = lifetimes.keySet().iterator();
            while (iter.hasNext()) {
                if (iter.next() < now) {
                    iter.remove();
                }
            }
        } catch (ClassCastException e) {
            // A ClassCastException comes from list elements or map keys of the wrong type in a
            // loaded file; both collections are cleared and the empty state is saved.
            notifications.clear();
            lifetimes.clear();

            save();
        }
    }

    public final synchronized void killExpired() {
        if (lifetimes == null || lifetimes.isEmpty()) {
            return;
        }

        // Keys ascend, so the walk stops at the first deadline still in the future; a deadline
        // equal to now is removed.
        final Iterator<Long> iterator = lifetimes.keySet().iterator();
        final long now = System.currentTimeMillis();

        while (iterator.hasNext()) {
            long nextTime = iterator.next();
            if (nextTime > now) {
                break;
            }

            // removeById does not modify the map, so the iterator stays valid for the remove that
            // follows.
            removeById(lifetimes.get(nextTime));
            iterator.remove();
        }

        scheduleNextKill();
    }

    public final Boolean hasNotifications() {
        return notifications != null && !notifications.isEmpty();
    }

    public final synchronized NotificationItem peek() {
        // The head is the item with the lowest priority value.
        return notifications == null || notifications.isEmpty() ? null : notifications.peek();
    }
}
