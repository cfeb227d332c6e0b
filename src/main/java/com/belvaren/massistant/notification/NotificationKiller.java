/*
 * Action trigger that NotificationStore schedules for its earliest expiry; each run removes one
 * notification and schedules the next.
 */
package com.belvaren.massistant.notification;

import com.belvaren.massistant.service.trigger.ActionTrigger;

final class NotificationKiller implements ActionTrigger {

    private NotificationStore store;

    NotificationKiller(NotificationStore store) {
        this.store = store;
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ACTION_KILL_NOTIFICATION";
    }

    @Override
    public final void execute() {
        // Locks the store object, the same monitor its synchronized methods use.
        synchronized (store) {
            if (store.lifetimes == null || store.lifetimes.isEmpty()) {
                return;
            }

            // TreeMap keys ascend, so this is the earliest expiry.
            long nextTime = store.lifetimes.firstKey();
            int notifId = store.lifetimes.get(nextTime);

            store.removeById(notifId);
            store.lifetimes.remove(nextTime);
            // Rearms the trigger for the new earliest key, if any keys remain.
            store.scheduleNextKill();
        }
    }
}
