/*
 * Opens a day-of-week dialog from the given activity, filled with the service's week days and the
 * alarm's selected days, and attaches the service's day picker callback before showing it.
 */
package com.belvaren.massistant.service;

import android.app.Activity;

import com.belvaren.massistant.service.alarm.DayOfWeekDialog;
import com.belvaren.massistant.service.alarm.DayOfWeekPicker;

final class ShowDayPickerTask implements Runnable {

	private AlarmClockService service;
	private Activity activity;
	
	ShowDayPickerTask(AlarmClockService owner, Activity ownerActivity) {
		service = owner;
		activity = ownerActivity;
	}

	@Override
	public final void run() {
		DayOfWeekPicker dialog = new DayOfWeekDialog(activity, service.weekDays, service.alarmPush.getSelectedDays());
		dialog.setCallback(service.dayPickerCallback);
		dialog.show();
	}

}
