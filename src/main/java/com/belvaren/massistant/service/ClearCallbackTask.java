/*
 * After a one-second sleep, calls any pending alarm-finished listener once and then clears it from
 * the service.
 */
package com.belvaren.massistant.service;

final class ClearCallbackTask implements Runnable {

	private AlarmClockService service;
	
	ClearCallbackTask(AlarmClockService module) {
		service = module;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(1000);
		} catch (Exception ie) {
		}
		if (service.pendingListener != null) {
			service.pendingListener.onFinished();
		}
		service.pendingListener = null;
	}

}
