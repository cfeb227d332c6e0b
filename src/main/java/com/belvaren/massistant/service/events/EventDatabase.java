/*
 * Stores CalendarEvent rows in the "events" table of a CacheDatabase, using its readableDb,
 * writableDb and lock. Every public method holds lock for its whole run. Rows are addressed by the
 * id and source pair that CalendarEvent.equals uses, so EventManager can load and compare events
 * and then insert, update or delete the matching rows.
 */
package com.belvaren.massistant.service.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvaren.massistant.c.CacheDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventDatabase extends CacheDatabase {
    private static final String TAG = EventDatabase.class.getSimpleName();

    public EventDatabase(Context context) {
        super(context);
    }

    /**
     * Reads every row and column with no filter or order, and an empty table gives an empty list.
     * Booleans are rebuilt by comparing the column's text with "1", which is how a true Boolean
     * from ContentValues is stored.
     */
    public final List loadEvents() {
        synchronized(this.lock) {
            Cursor cursor = this.readableDb.query("events", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
            ArrayList events = new ArrayList();
            if(cursor != null && cursor.getCount() != 0) {
                while(cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    String source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    long dateStart = cursor.getLong(cursor.getColumnIndexOrThrow("dateStart"));
                    long dateEnd = cursor.getLong(cursor.getColumnIndexOrThrow("dateEnd"));
                    String place = cursor.getString(cursor.getColumnIndexOrThrow("place"));
                    String uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
                    boolean notified = cursor.getString(cursor.getColumnIndexOrThrow("notified")).equals("1");
                    boolean isAllDay = cursor.getString(cursor.getColumnIndexOrThrow("allday")).equals("1");
                    String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber"));
                    // The setters store place, uri and phone exactly as read, null included; the
                    // getters later turn a null uri or phone into "".
                    CalendarEvent event = new CalendarEvent(id, source, type, title, dateStart, dateEnd);
                    event.setPlace(place);
                    event.setUri(uri);
                    event.setNotified(notified);
                    event.setAllDay(isAllDay);
                    event.setPhoneNumber(phoneNumber);
                    events.add(event);
                }
            } else {
            }

            cursor.close();
            return events;
        }
    }

    /**
     * Reads through the getters, so a null uri or phone is written as "" and place as getPlace
     * normalizes it; notified and allday go in as Boolean values.
     */
    private static ContentValues toContentValues(CalendarEvent event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", event.getEventId());
        contentValues.put("source", event.getSource());
        contentValues.put("type", event.getType());
        contentValues.put("title", event.getTitle());
        contentValues.put("dateStart", Long.valueOf(event.getDateStart()));
        contentValues.put("dateEnd", Long.valueOf(event.getDateEnd()));
        contentValues.put("place", event.getPlace());
        contentValues.put("uri", event.getUri());
        contentValues.put("notified", Boolean.valueOf(event.isNotified()));
        contentValues.put("allday", Boolean.valueOf(event.isAllDay()));
        contentValues.put("phoneNumber", event.getPhoneNumber());
        return contentValues;
    }

    /**
     * All inserts share one transaction so the batch commits together. insert returns the new row
     * id, or -1 when SQLite rejects the row, and that value is printed.
     */
    public final void insertEvents(List events) {
        synchronized(this.lock) {
            this.writableDb.beginTransaction();
            Iterator iterator = events.iterator();

            while(iterator.hasNext()) {
                CalendarEvent event = (CalendarEvent)iterator.next();
                long id = this.writableDb.insert("events", (String)null, toContentValues(event));
                System.out.println(id);
            }

            this.writableDb.setTransactionSuccessful();
            this.writableDb.endTransaction();
        }
    }

    /**
     * Matches on the id and source pair; when no such row exists nothing is written, so this
     * method never adds an event.
     */
    public final void updateEvent(CalendarEvent event) {
        synchronized(this.lock) {
            this.writableDb.update("events", toContentValues(event), "id=? AND source=?", new String[]{event.getEventId(), event.getSource()});
        }
    }

    /**
     * Deletes each event by id and source inside one transaction. The inner synchronized block on
     * the same lock is reentrant in Java, so it never blocks the thread that already holds that
     * lock.
     */
    public final void deleteEvents(List events) {
        synchronized(this.lock) {
            this.writableDb.beginTransaction();
            Iterator iterator = events.iterator();

            while(iterator.hasNext()) {
                CalendarEvent event = (CalendarEvent)iterator.next();
                synchronized(this.lock) {
                    this.writableDb.delete("events", "id=? AND source=?", new String[]{event.getEventId(), event.getSource()});
                }
            }

            this.writableDb.setTransactionSuccessful();
            this.writableDb.endTransaction();
        }
    }
}
