package com.belvaren.massistant.service.events.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.belvaren.massistant.service.events.CalendarEvent;
import com.belvaren.massistant.service.events.EventProvider;
import com.belvaren.massistant.service.social.BaseSocialNetwork;
import com.belvaren.massistant.util.DateRange;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The device calendar's events of the coming month (source "calendar"): a yearly all-day event is
 * a birthday (type "birthday", as the contacts' and the networks' ones), any other one of type
 * "event". Times are kept as the clock shows them, read in GMT, as all events are; all-day events
 * are already so.
 */
public class CalendarEventManager implements EventProvider {
    private static final String[] COLUMNS = {CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.RRULE};
    private final Context context;

    public CalendarEventManager(Context context) {
        this.context = context;
    }

    @Override
    public List getEvents() {
        List events = new ArrayList();
        DateRange range = BaseSocialNetwork.getDefaultDateRange();
        TimeZone zone = TimeZone.getDefault();
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // the instances' real times, so a day's margin on each side of the range
        ContentUris.appendId(uri, range.getStart().getTime() - 86400000L);
        ContentUris.appendId(uri, range.getEnd().getTime() + 86400000L);
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri.build(), COLUMNS, null, null, CalendarContract.Instances.BEGIN);
        } catch (RuntimeException e) {
            // no calendar on the device, or no permission to read it
            return events;
        }
        if (cursor == null) {
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                boolean allDay = cursor.getInt(5) != 0;
                long begin = cursor.getLong(2);
                long end = cursor.getLong(3);
                if (!allDay) {
                    begin += zone.getOffset(begin);
                    end += zone.getOffset(end);
                }
                String rule = cursor.getString(6);
                String type = allDay && rule != null && rule.contains("FREQ=YEARLY") ? "birthday" : "event";
                CalendarEvent event = new CalendarEvent(cursor.getString(0) + "_" + cursor.getLong(2), "calendar", type,
                        cursor.getString(1), begin, end);
                event.setPlace(cursor.getString(4));
                event.setAllDay(allDay);
                if (range.contains(event)) {
                    events.add(event);
                }
            }
        } finally {
            cursor.close();
        }
        return events;
    }
}
