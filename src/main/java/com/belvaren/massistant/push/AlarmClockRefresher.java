/*
 * Listener that, when an alarm finishes, asks its AlarmClockPush for the next alarm time and
 * schedules that push to run at that moment.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.service.AlarmFinishedListener;

final class AlarmClockRefresher implements AlarmFinishedListener {
    private AlarmClockPush owner;

    AlarmClockRefresher(AlarmClockPush push) {
        owner = push;
    }

    @Override
    public final void onFinished() {
        long millis = owner.getNextAlarmTime();
        owner.scheduleAt(millis);
    }
}
