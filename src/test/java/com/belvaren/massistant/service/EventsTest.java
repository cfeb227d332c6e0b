package com.belvaren.massistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RunningService;
import com.belvaren.massistant.push.BasePush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Events: the calendar's events and the contacts' birthdays of the coming month, merged (a
 * birthday in both once), are read out one by one; the push posts while some are not told.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /** The device's calendar instances and contacts, in the columns the app asks for. */
    public static final class DeviceProvider extends ContentProvider {
        static final List<Object[]> INSTANCES = new ArrayList<Object[]>();
        static final List<Object[]> BIRTHDAYS = new ArrayList<Object[]>();
        static final List<Object[]> PHONES = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (CalendarContract.AUTHORITY.equals(uri.getAuthority())) {
                for (Object[] row : INSTANCES) {
                    cursor.addRow(row);
                }
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                for (Object[] row : PHONES) {
                    if (row[0].equals(args[0])) {
                        cursor.addRow(new Object[] {row[1]});
                    }
                }
            } else {
                for (Object[] row : BIRTHDAYS) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theMonthsEventsAreMergedAndReadOutOneByOne() throws Exception {
        DeviceProvider.INSTANCES.clear();
        DeviceProvider.BIRTHDAYS.clear();
        DeviceProvider.PHONES.clear();
        Calendar meeting = Calendar.getInstance();
        meeting.add(Calendar.DAY_OF_MONTH, 3);
        meeting.set(Calendar.HOUR_OF_DAY, 15);
        meeting.set(Calendar.MINUTE, 0);
        DeviceProvider.INSTANCES.add(new Object[] {"7", "Встреча", meeting.getTimeInMillis(), meeting.getTimeInMillis() + 3600000L, "Офис", 0, null});
        DeviceProvider.INSTANCES.add(new Object[] {"8", "Отпуск", day(60), day(61), "", 1, null});
        DeviceProvider.INSTANCES.add(new Object[] {"9", "День рождения: Иван Петров", day(5), day(6), "", 1, "FREQ=YEARLY"});
        DeviceProvider.BIRTHDAYS.add(new Object[] {"1", "Иван Петров", "1985-" + monthDay(5)});
        DeviceProvider.BIRTHDAYS.add(new Object[] {"2", "Анна Смирнова", "--" + monthDay(10)});
        DeviceProvider.BIRTHDAYS.add(new Object[] {"3", "Олег", "1990-" + monthDay(90)});
        DeviceProvider.PHONES.add(new Object[] {"1", "+7 900 123-45-67"});
        Robolectric.buildContentProvider(DeviceProvider.class).create(CalendarContract.AUTHORITY);
        Robolectric.buildContentProvider(DeviceProvider.class).create(ContactsContract.AUTHORITY);
        MAssistantService service = RunningService.start();
        EventsService events = (EventsService) service.findService("events");
        BasePush push = (BasePush) events.getTasks().get(0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(manager);

        push.execute();
        assertNotNull(notifications.getNotification(R.raw.events_push));

        RunningService.Dialog dialog = new RunningService.Dialog(service, "events").start(null);
        assertEquals("СОБЫТИЕ", dialog.state());
        assertTrue(dialog.text(), dialog.text().matches(".* (15:00|03:00PM): Встреча\\. Офис"));
        dialog.press("Дальше");
        assertTrue(dialog.text(), dialog.text().endsWith("день рождения: Иван Петров. Позвонить?"));
        assertEquals("+7 900 123-45-67", events.getProperty("currentEvent.phoneNumber"));
        dialog.press("Дальше");
        assertTrue(dialog.text(), dialog.text().endsWith("день рождения: Анна Смирнова."));
        dialog.press("Дальше");
        assertEquals("ВСЁ", dialog.state());

        // all of them told: the push has nothing to post
        manager.cancelAll();
        push.execute();
        assertNull(notifications.getNotification(R.raw.events_push));
    }

    /** The start of the day that many days from today, GMT, as all-day events are kept. */
    private static long day(int days) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private static String monthDay(int days) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(day(days));
    }
}
