/*
 * Receives alarm broadcasts and calls the owning alarm service to cancel, snooze, or snooze
 * flagged as automatic, each time for the alarm named by the push_name extra.
 */
package com.belvaren.massistant.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AlarmActionReceiver extends BroadcastReceiver {

	private AlarmClockService service;
	
	/**
	 * Конструктор закрыт
	 * 
	 * @param owner - сервис, на основании которого работаем
	 */
	private AlarmActionReceiver(AlarmClockService owner) {
		service = owner;
	}

	AlarmActionReceiver(AlarmClockService owner, byte unused) {
		this(owner);
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String name = intent.getStringExtra("push_name");
		// Actions are compared as exact strings and any other action is ignored; if the push_name
		// extra is missing, null is passed as the name.
		if ("com.belvaren.massistant.ACTION_CANCEL".equals(action)) {
			service.cancelAlarm(name);
		} else if ("com.belvaren.massistant.ACTION_SNOOZE".equals(action)) {
			service.snoozeAlarm(name, false);
		} else if ("com.belvaren.massistant.ACTION_AUTO_SNOOZE".equals(action)) {
			service.snoozeAlarm(name, true);
		}
	}

}
