package com.belvaren.massistant.service.events.local;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belvaren.massistant.service.events.CalendarEvent;
import com.belvaren.massistant.service.events.EventProvider;
import com.belvaren.massistant.service.social.BaseSocialNetwork;
import com.belvaren.massistant.util.DateRange;
import com.belvaren.massistant.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The birthdays of the contacts on the device in the coming month (source "local", type
 * "birthday"), each with the contact's phone number.
 */
public class LocalEventManager implements EventProvider {
    private final Context context;

    public LocalEventManager(Context context) {
        this.context = context;
    }

    @Override
    public List getEvents() {
        List events = new ArrayList();
        DateRange range = BaseSocialNetwork.getDefaultDateRange();
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Event.START_DATE},
                    ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
                    new String[] {ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                            String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)}, null);
        } catch (RuntimeException e) {
            // no contacts on the device, or no permission to read them
            return events;
        }
        if (cursor == null) {
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                String date = cursor.getString(2);
                Date birthday = date == null ? null : DateUtils.parseDate(date, "yyyy-MM-dd", "--MM-dd");
                if (birthday != null) {
                    CalendarEvent event = CalendarEvent.createBirthday(cursor.getString(0), "local", cursor.getString(1), birthday);
                    if (range.contains(event)) {
                        event.setPhoneNumber(getPhoneNumber(cursor.getString(0)));
                        events.add(event);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    private String getPhoneNumber(String contactId) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] {contactId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
