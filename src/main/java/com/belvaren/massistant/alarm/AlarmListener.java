/*
 * Callbacks through which an AlarmView reports the user's positive or negative choice.
 */
package com.belvaren.massistant.alarm;

public interface AlarmListener
{
	void onPositive();

	void onNegative();
}
