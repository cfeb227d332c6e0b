/*
 * Selects which AlarmView subclass AlarmContent.createView builds: buttons or a slider.
 */
package com.belvaren.massistant.alarm;

public enum AlarmType
{
	TWO_BUTTONS,
	SLIDER
}
