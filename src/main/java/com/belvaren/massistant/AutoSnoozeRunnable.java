/*
 * Task that closes the alarm activity through dismissWithAction with the auto-snooze action
 * string.
 */
package com.belvaren.massistant;

final class AutoSnoozeRunnable implements Runnable {
    private AlarmActivity activity;

    AutoSnoozeRunnable(AlarmActivity paramAlarmActivity) {
        this.activity = paramAlarmActivity;
    }

    public final void run() {
        this.activity.dismissWithAction("com.belvaren.massistant.ACTION_AUTO_SNOOZE");
    }
}
