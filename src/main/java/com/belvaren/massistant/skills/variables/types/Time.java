package com.belvaren.massistant.skills.variables.types;

import java.util.Calendar;
import java.util.Date;

/**
 * Time of day, kept as seconds since midnight.
 */
public final class Time implements Comparable {
	private long totalSeconds;

	public Time(final long totalSeconds) {
		this.totalSeconds = totalSeconds;
	}

	public Time(final int hours, final int minutes) {
		this(hours * 3600L + minutes * 60L);
	}

	public Time(final Calendar calendar) {
		this(calendar.get(Calendar.HOUR_OF_DAY) * 3600L + calendar.get(Calendar.MINUTE) * 60L
				+ calendar.get(Calendar.SECOND));
	}

	/**
	 * "H:mm", "H:mm:ss" or a number of seconds; null when the text is none of these.
	 */
	public static Time fromString(final String value) {
		if (value == null) {
			return null;
		}
		try {
			String[] parts = value.trim().split(":");
			if (parts.length == 1) {
				return new Time(Long.parseLong(parts[0]));
			}
			if (parts.length > 3) {
				return null;
			}
			long seconds = 0;
			for (int i = 0; i < 3; i++) {
				seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
			}
			return new Time(seconds);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public long getTotalSeconds() {
		return totalSeconds;
	}

	public void setTotalSeconds(final long totalSeconds) {
		this.totalSeconds = totalSeconds;
	}

	/** This time of day on 1 January 1970, GMT. */
	public Date getDate() {
		return new Date(totalSeconds * 1000L);
	}

	@Override
	public int compareTo(final Object other) {
		long o = ((Time) other).totalSeconds;
		return totalSeconds < o ? -1 : (totalSeconds == o ? 0 : 1);
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof Time && ((Time) other).totalSeconds == totalSeconds;
	}

	@Override
	public int hashCode() {
		return (int) totalSeconds;
	}

	@Override
	public String toString() {
		return String.format("%d:%02d", totalSeconds / 3600, totalSeconds / 60 % 60);
	}
}
