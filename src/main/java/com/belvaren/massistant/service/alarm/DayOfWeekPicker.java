package com.belvaren.massistant.service.alarm;

import android.content.DialogInterface;

/**
 * Picker of the days of week for the custom alarm time schedule
 */
public interface DayOfWeekPicker extends DialogInterface {

	/**
	 * Shows picker on the screen
	 */
	void show();

	/**
	 * Specifies the callback object, that is used to return the result to the external user
	 * @param value AlarmResultCallback object
	 */
	void setCallback(AlarmResultCallback value);
}
