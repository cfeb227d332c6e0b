/*
 * Orders CalendarEvent objects by start time, except that two events falling on the same calendar
 * day put all-day events ahead of timed ones.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.service.events.CalendarEvent;
import com.belvaren.massistant.util.DateUtils;

import java.util.Calendar;
import java.util.Comparator;

final class AssistantDateComparator implements Comparator {

	@Override
	public int compare(Object eventA, Object eventB) {

		CalendarEvent calendarEventA = ((CalendarEvent) eventA);
		CalendarEvent calendarEventB = ((CalendarEvent) eventB);

		Calendar calendarA = DateUtils.nowGmt();
		calendarA.setTimeInMillis(calendarEventA.getDateStart());
		Calendar calendarB = DateUtils.nowGmt();
		calendarB.setTimeInMillis(calendarEventB.getDateStart());

		// Same day means equal YEAR and DAY_OF_YEAR in calendars from DateUtils.nowGmt() set to
		// each event's start time.
		boolean sameDay = (calendarA.get(Calendar.YEAR) == calendarB
				.get(Calendar.YEAR) && (calendarA.get(Calendar.DAY_OF_YEAR) == calendarB
				.get(Calendar.DAY_OF_YEAR)));

		// Example: A all-day and B timed at an earlier millisecond on the same day gives -1, so A
		// still sorts first.
		if (sameDay) {
			if (calendarEventA.isAllDay() && calendarEventB.isAllDay()) {
				return 0;
			} else if (calendarEventA.isAllDay()) {
				return -1;
			} else if (calendarEventB.isAllDay()) {
				return 1;
			}
		}

		// all other let's order date
		int compResult = 0;
		// Comparing explicitly avoids truncating a long difference to int.
		if (calendarEventA.getDateStart() == calendarEventB.getDateStart()) {
			compResult = 0;
		} else if (calendarEventA.getDateStart() > calendarEventB.getDateStart()) {
			compResult = 1;
		} else {
			compResult = -1;
		}

		return compResult;

	}

}
