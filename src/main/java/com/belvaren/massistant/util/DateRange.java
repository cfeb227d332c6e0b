/*
 * Holds an inclusive start and end date and tests whether a calendar event's start falls between
 * them.
 */
package com.belvaren.massistant.util;

import com.belvaren.massistant.service.events.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateRange {
	private Date start;
	private Date end;

	public DateRange(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	public final Date getStart() {
		return start;
	}

	public final Date getEnd() {
		return end;
	}

	/**
	 * Both bounds are inclusive and only the event's start millis are compared, so an event
	 * starting exactly at end counts.
	 */
	public final boolean contains(CalendarEvent event) {
		return event.getDateStart() >= start.getTime() && event.getDateStart() <= end.getTime();
	}

	@Override
	public final String toString() {
		// Prints the day in GMT, as "[dd.MM.yyyy, dd.MM.yyyy]".
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		dateFormat.setTimeZone(DateUtils.GMT);

		return String.format("[%s, %s]", dateFormat.format(start), dateFormat.format(end));
	}

}
