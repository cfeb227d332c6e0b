/*
 * Gives callers a handle for finishing an alarm: runWhenFinished stops the alarm, releases it and
 * notifies at once if it is inactive, and otherwise stores the listener on the service.
 */
package com.belvaren.massistant.service;

public final class AlarmClockController {

	private AlarmClockService service;
	
	AlarmClockController(AlarmClockService module) {
		service = module;
	}

	public final void complete() {
    	service.completeAlarm();
    }

	/**
	 * @param listener - нотификатор
	 */
	public final void runWhenFinished(AlarmFinishedListener listener) {
		if (!service.alarmActive) {
			service.stopAlarm();
			service.releaseAlarm();
			listener.onFinished();
		} else {
			// будильник еще активен: слушатель будет вызван позже
			service.pendingListener = listener;
		}
	}
	
}
