/*
 * Vibrates for half a second and reposts itself every second, repeating until its callback is
 * removed from the handler.
 */
package com.belvaren.massistant;

final class VibrateRunnable implements Runnable {
    private AlarmActivity activity;

    VibrateRunnable(AlarmActivity paramAlarmActivity) {
        activity = paramAlarmActivity;
    }

    public final void run() {
        activity.vibrator.vibrate(500L);
        activity.handler.postDelayed(this, 1000L);
    }
}
