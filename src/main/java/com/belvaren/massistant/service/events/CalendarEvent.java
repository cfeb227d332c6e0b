/*
 * Holds one calendar entry whose identity is the eventId and source pair. equals compares only
 * those two fields, isSameAs compares the displayed content, and isPreferredOver ranks entries by
 * source priority from ArrayChecks. EventManager relies on this split to find the stored row for a
 * fetched event and then decide whether it changed.
 */
package com.belvaren.massistant.service.events;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public final class CalendarEvent {
    private final String eventId;
    private final String source;
    private String type;
    private String title;
    private long dateStart;
    private long dateEnd;
    private String place;
    private String uri;
    private boolean notified;
    private boolean allDay;
    private String phoneNumber;

    /**
     * place and uri start as "" and phoneNumber as null; getUri and getPhoneNumber turn null into
     * "".
     */
    public CalendarEvent(String id, String source, String type, String title, long startTime, long endTime) {
        this.eventId = id;
        this.source = source;
        this.type = type;
        this.title = title;
        this.dateStart = startTime;
        this.dateEnd = endTime;
        this.place = "";
        this.uri = "";
        this.notified = false;
        this.allDay = false;
    }

    /**
     * Builds the next all-day birthday. It copies field 1 of the start of today (GMT, through
     * DateUtils) into the birthdate's calendar, and if that moment is still before today's start
     * it writes the next value of that field, so the event never starts before today. The span
     * runs from DateUtils' start to its end of that day, and the type "birthday" is what
     * EventManager's duplicate check looks for.
     */
    public static CalendarEvent createBirthday(String eventId, String source, String title, Date birthdate) {
        Calendar now = DateUtils.startOfDay(DateUtils.nowGmt());
        Calendar eventDate = DateUtils.nowGmt();
        eventDate.setTimeInMillis(birthdate.getTime());
        eventDate.set(1, now.get(1));
        if(eventDate.before(now)) {
            eventDate.set(1, now.get(1) + 1);
        }

        long dateStart = DateUtils.startOfDay(eventDate).getTimeInMillis();
        long dateEnd = DateUtils.endOfDay(eventDate).getTimeInMillis();
        CalendarEvent calendarEvent = new CalendarEvent(eventId, source, "birthday", title, dateStart, dateEnd);
        calendarEvent.allDay = true;
        return calendarEvent;
    }

    public final String getType() {
        return this.type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final long getDateStart() {
        return this.dateStart;
    }

    public final long getDateEnd() {
        return this.dateEnd;
    }

    public final String getPlace() {
        return ArrayChecks.isEmpty(this.place)?"":this.place;
    }

    public final void setPlace(String place) {
        this.place = place;
    }

    public final String getUri() {
        return this.uri == null ? "" : this.uri;
    }

    public final void setUri(String uri) {
        this.uri = uri;
    }

    public final boolean isNotified() {
        return this.notified;
    }

    public final void setNotified(boolean notified) {
        this.notified = notified;
    }

    public final boolean isAllDay() {
        return this.allDay;
    }

    public final void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public final String getEventId() {
        return this.eventId;
    }

    public final String getSource() {
        return this.source;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber == null?"":this.phoneNumber;
    }

    /**
     * Identity ignores the title, the dates and every other field; the indexOf, removeAll and
     * contains calls in EventManager all rely on this.
     */
    @Override
    public final boolean equals(Object o) {
        if(!(o instanceof CalendarEvent)) {
            return false;
        } else {
            CalendarEvent other = (CalendarEvent)o;
            return this.eventId.equals(other.eventId) && this.source.equals(other.source);
        }
    }

    /**
     * Leaves out eventId, source, notified and phoneNumber, so a change to notified or to the
     * phone alone does not count as a difference.
     */
    public final boolean isSameAs(CalendarEvent other) {
        return ArrayChecks.equal(this.type, other.type) && ArrayChecks.equal(this.title, other.title) && this.dateStart == other.dateStart && this.dateEnd == other.dateEnd && ArrayChecks.equal(this.place, other.place) && ArrayChecks.equal(this.uri, other.uri) && this.allDay == other.allDay;
    }

    /**
     * A null other always loses; equal priorities give false, so a tie never prefers this entry.
     */
    public final boolean isPreferredOver(CalendarEvent other) {
        return other == null || ArrayChecks.priority(this.source) > ArrayChecks.priority(other.source);
    }
}
