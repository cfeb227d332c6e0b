package com.belvaren.massistant.service;

/**
 * Callback for the end of alarm processing; see AlarmClockController.runWhenFinished.
 */
public interface AlarmFinishedListener {

	/** Вызывается, когда обработка будильника завершена. */
	void onFinished();

}
