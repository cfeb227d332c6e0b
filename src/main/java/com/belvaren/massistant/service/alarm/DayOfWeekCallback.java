package com.belvaren.massistant.service.alarm;

/**
 * Callback for the communication within the DayOfWeekDialog
 * @see com.belvaren.massistant.service.alarm.DayOfWeekDialog
 */
public interface DayOfWeekCallback {

	/**
	 * Called if the state of the days of week is changed
	 * @param value byte that represents new state
	 */
	void onDaysChanged(byte value);
}
