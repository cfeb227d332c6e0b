/*
 * Forwards each alarm result it receives as an AlarmResultCallback straight to the
 * AlarmClockService given at construction, through that service's handleResult.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.service.alarm.AlarmResult;
import com.belvaren.massistant.service.alarm.AlarmResultCallback;

final class AlarmClockServiceListener implements AlarmResultCallback {

	private AlarmClockService alarmService;

	AlarmClockServiceListener(AlarmClockService alarmClockService) {
		this.alarmService = alarmClockService;
	}

	@Override
	public void onResult(AlarmResult alarmResult) {
		alarmService.handleResult(alarmResult);
	}
}
