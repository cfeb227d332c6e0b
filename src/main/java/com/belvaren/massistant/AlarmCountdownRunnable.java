/*
 * Starts the alarm signal and, only when that succeeds, sets the first volume-ramp step and
 * schedules the update task one second later.
 */
package com.belvaren.massistant;

final class AlarmCountdownRunnable implements Runnable {
    private AlarmActivity activity;

    AlarmCountdownRunnable(AlarmActivity paramAlarmActivity) {
        this.activity = paramAlarmActivity;
    }

    public final void run() {
        if (activity.startSignal(activity.signalUri)) {
            // Integer division: a maximum alarm volume of 7 gives 15/7+1 = 3.
            activity.savedStreamVolume = 15 / activity.maxAlarmVolume + 1;
            activity.handler.postDelayed(activity.updateTimeTask, 1000L);
        }
    }
}
