/*
 * Passes day-of-week changes to the alarm service: the new day mask is stored in its alarm push,
 * and the push is then rescheduled so the new mask takes effect.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.service.alarm.DayOfWeekCallback;

final class AlarmListener implements DayOfWeekCallback {
    private AlarmClockService alarmService;

    AlarmListener(AlarmClockService alarmService) {
        this.alarmService = alarmService;
    }

    public final void onDaysChanged(byte enabledDays) {
        this.alarmService.alarmPush.setDays(enabledDays);
        this.alarmService.alarmPush.reschedule();
    }
}
