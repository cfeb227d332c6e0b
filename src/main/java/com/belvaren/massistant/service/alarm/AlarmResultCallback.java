package com.belvaren.massistant.service.alarm;

/**
 * Result callback, used to commonly transport the operation status from custom dialogues.
 *
 * @see com.belvaren.massistant.service.alarm.DayOfWeekPicker
 */
public interface AlarmResultCallback {

	/**
	 * Communication call, used by one of the *Picker classes.
	 * @param result AlarmResult enumeration value
	 */
	void onResult(AlarmResult result);
}
