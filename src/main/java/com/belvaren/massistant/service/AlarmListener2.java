package com.belvaren.massistant.service;

/**
 * Callback for the end of alarm processing; see AlarmClockController.runWhenFinished.
 */
public interface AlarmListener2 {

	/** Вызывается, когда обработка будильника завершена. */
	void onFinished();

}
