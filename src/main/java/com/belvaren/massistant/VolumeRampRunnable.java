/*
 * Raises the alarm volume one step each second, up to step 15, scaling each step to the stream's
 * maximum volume.
 */
package com.belvaren.massistant;

final class VolumeRampRunnable implements Runnable {
    private AlarmActivity activity;

    VolumeRampRunnable(AlarmActivity paramAlarmActivity) {
        activity = paramAlarmActivity;
    }

    public final void run() {
        activity.savedStreamVolume += 1;
        // Integer scaling: with a maximum of 7, step 9 sets 9*7/15 = 4.
        activity.audioManager.setStreamVolume(4, activity.savedStreamVolume * activity.maxAlarmVolume / 15, 0);
        // Rescheduling stops after step 15 is applied.
        if (activity.savedStreamVolume < 15) {
            activity.handler.postDelayed(this, 1000L);
        }
    }
}
