package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.belvaren.massistant.command.TaskScheduler;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.notification.NotificationStore;
import com.belvaren.massistant.push.BasePush;
import com.belvaren.massistant.push.PushSchedule;
import com.belvaren.massistant.push.PushServices;
import com.belvaren.massistant.service.ServiceManager;
import com.parsing.core.ResourceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Pushes: posted when due, opened, dismissed, expired, switched off; their schedules; the no-card push. */
@RunWith(RobolectricTestRunner.class)
public class PushesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MAssistantService service;

    private void start() throws Exception {
        service = RunningService.start();
    }

    private SharedPreferences scheduler() {
        return context.getSharedPreferences("scheduler", Context.MODE_PRIVATE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** What the service gets from a PendingIntent of the notification or the alarm. */
    private void deliver(android.app.PendingIntent pending) {
        service.onStartCommand(shadowOf(pending).getSavedIntent(), 0, 1);
    }

    /** The alarm ActionScheduler has armed, for its earliest time. */
    private ShadowAlarmManager.ScheduledAlarm armed() {
        String active = scheduler().getString("activeAction", null);
        ShadowAlarmManager.ScheduledAlarm armed = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(active)) {
                armed = alarm;
            }
        }
        return armed;
    }

    /** The alarm manager at work: the armed alarm is delivered while its time has come. */
    private void fireDueAlarms() {
        for (int i = 0; i < 20; i++) {
            ShadowAlarmManager.ScheduledAlarm armed = armed();
            if (armed == null || armed.triggerAtTime > System.currentTimeMillis()) {
                return;
            }
            deliver(armed.operation);
        }
    }

    /** The push's time is now: the alarm manager delivers it, the push runs on the scheduler's thread. */
    private void comeDue(BasePush push) throws InterruptedException {
        service.getScheduler().schedule(push, System.currentTimeMillis());
        fireDueAlarms();
    }

    /** The time the push has set itself on its thread after running, or null. */
    private Long awaitScheduled(BasePush push) throws InterruptedException {
        for (int i = 0; i < 40 && !scheduler().contains(push.getAction()); i++) {
            Thread.sleep(50);
        }
        return scheduler().contains(push.getAction()) ? scheduler().getLong(push.getAction(), 0) : null;
    }

    private Notification awaitNotification(int id) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(notifications()).getNotification(id) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(notifications()).getNotification(id);
    }

    @Test
    public void duePushPostsItsNotificationThatOpensItsDialogAndGoesWhenDismissedOrSwitchedOff() throws Exception {
        start();
        service.findService("assistants").setProperty("girlName", "Маша");
        ServiceManager services = (ServiceManager) service.findService("services");
        BasePush push = null;
        for (Object each : services.getAll()) {
            if (each instanceof PushServices) {
                push = (BasePush) each;
            }
        }
        assertTrue("scheduled on start", scheduler().contains(push.getAction()));

        comeDue(push);

        Notification posted = awaitNotification(R.raw.services_connect);
        assertNotNull(posted);
        assertEquals("Я умею больше, чем вы думаете", posted.tickerText.toString());
        assertEquals("Маша", shadowOf(posted).getContentTitle().toString());
        assertEquals("Нажмите, и я расскажу, что ещё умею", shadowOf(posted).getContentText().toString());
        // every other day, so due again on a later day
        assertTrue(awaitScheduled(push) > System.currentTimeMillis() + 12 * 3600 * 1000L);

        deliver(posted.contentIntent);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals("services_connect", service.getDialogById(main.getIntExtra("EXTRA_START_XML_ID", 0)).getDescription());
        assertEquals("services_connect.START", service.findService("notifications").getProperty("currentNotification"));
        assertNull(shadowOf(notifications()).getNotification(R.raw.services_connect));

        comeDue(push);
        deliver(awaitNotification(R.raw.services_connect).deleteIntent);
        assertNull(shadowOf(notifications()).getNotification(R.raw.services_connect));
        assertFalse(NotificationStore.getInstance(context).hasNotifications());

        // switched off by a dialog ({services.push.enabled}=false), it is no longer due at all
        services.setProperty("push.enabled", "false");
        assertFalse(scheduler().contains(push.getAction()));
        ShadowAlarmManager.ScheduledAlarm armed = armed();
        assertTrue(armed == null || !push.getAction().equals(shadowOf(armed.operation).getSavedIntent().getAction()));
        assertEquals(Boolean.FALSE, services.getProperty("push.enabled"));
    }

    @Test
    public void expiredNotificationIsKilled() throws Exception {
        start();
        // a dialog's showNotification action: "id;ticker;title;text;state;priority;lifetime in s"
        new TaskScheduler(service).execute2("memo;Напоминание;Заметка;Купить хлеб;;2;1", null);
        int id = "com.belvaren.massistant.task.memo".hashCode();
        assertNotNull(shadowOf(notifications()).getNotification(id));

        Thread.sleep(1100);
        fireDueAlarms();
        for (int i = 0; i < 100 && shadowOf(notifications()).getNotification(id) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(shadowOf(notifications()).getNotification(id));
        assertFalse(NotificationStore.getInstance(context).hasNotifications());

        // a reminder shown again beside another of its priority stays shown
        new TaskScheduler(service).execute2("memo;Напоминание;Заметка;Купить хлеб;;2;60", null);
        new TaskScheduler(service).execute2("call;Напоминание;Звонок;Позвонить маме;;2;60", null);
        new TaskScheduler(service).execute2("memo;Напоминание;Заметка;Купить молоко;;2;60", null);
        assertNotNull(shadowOf(notifications()).getNotification(id));
    }

    @Test
    public void noCardPushIsPostedWhenTheCardGoesAway() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceStore.getInstance(context).put("ttsEnabled", true);
        start();

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        ShadowLooper.idleMainLooper();

        Notification posted = shadowOf(notifications()).getNotification(98765);
        assertNotNull(posted);
        assertEquals("Карта памяти извлечена", posted.tickerText.toString());
        assertEquals("Нет карты памяти", shadowOf(posted).getContentTitle().toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        assertEquals(R.raw.nocard_push, open.getIntExtra("EXTRA_START_XML_ID", 0));
        assertEquals("nocard_push", service.getDialogById(R.raw.nocard_push).getDescription());

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications()).getNotification(98765));
    }

    // --- schedule rules: a push on a schedule written here, run as the scheduler runs it ---

    private static final class TestPush extends BasePush {
        TestPush(MAssistantService service, String push) {
            super("test", null, service, (PushSchedule) ResourceParser.parseList(
                    new ByteArrayInputStream(push.getBytes())).get(0));
        }

        @Override
        public String getAction() {
            return "test." + getName();
        }

        @Override
        public int getRawResId() {
            return R.raw.multiple_pushes;
        }

        @Override
        public void refresh() {
        }

        @Override
        public void setEnabled(boolean enabled) {
            setEnabledState(enabled);
            setBoolean(getKey("enabled"), enabled);
        }

        protected void setInt(String key, int value) {
            PreferenceStore.of(context).put(key, value);
        }

        protected void setLong(String key, long value) {
            PreferenceStore.of(context).put(key, value);
        }

        protected void setBoolean(String key, boolean value) {
            PreferenceStore.of(context).put(key, value);
        }

        protected void setString(String key, String value) {
            PreferenceStore.of(context).put(key, value);
        }

        protected int getInt(String key, int defaultValue) {
            return PreferenceStore.of(context).getInt(key, defaultValue);
        }

        protected long getLong(String key, long defaultValue) {
            return PreferenceStore.of(context).getLong(key, defaultValue);
        }

        protected boolean getBoolean(String key, boolean defaultValue) {
            return PreferenceStore.of(context).getBoolean(key, defaultValue);
        }

        protected String getString(String key) {
            return PreferenceStore.of(context).getString(key);
        }
    }

    private TestPush push(String name, String attributes) {
        TestPush push = new TestPush(service, "<Push name=\"" + name + "\" enabled=\"true\" " + attributes + "/>");
        push.reschedule();
        return push;
    }

    /** Its time comes and it runs; then the next time it has set itself, if any. */
    private Long run(TestPush push) throws InterruptedException {
        comeDue(push);
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        for (int i = 0; i < 100 && !prefs.contains(push.getName() + ".lastRunTime"); i++) {
            Thread.sleep(50);
        }
        assertTrue("ran", prefs.contains(push.getName() + ".lastRunTime"));
        return awaitScheduled(push);
    }

    private Calendar due(BasePush push) {
        assertTrue("scheduled", scheduler().contains(push.getAction()));
        return calendar(scheduler().getLong(push.getAction(), 0));
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static int minuteOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** 10:00 the given number of days on; with 0, the next 10:00. */
    private static Calendar tenOClock(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        if (days == 0 && !c.after(Calendar.getInstance())) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }

    private static String minute(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
    }

    @Test
    public void onceRunsOnceWhileDailyAndEveryNDaysComeAgain() throws Exception {
        start();
        TestPush once = push("once", "frequency=\"once\" timeStart=\"10:00\"");
        assertEquals(minute(tenOClock(0)), minute(due(once)));
        assertNull("once is not rescheduled", run(once));
        once.reschedule();
        assertFalse("nor on a later start", scheduler().contains(once.getAction()));

        assertEquals(minute(tenOClock(0)), minute(calendar(run(push("daily", "frequency=\"daily\" timeStart=\"10:00\"")))));
        assertEquals(minute(tenOClock(3)), minute(calendar(run(push("third", "frequency=\"3\" timeStart=\"10:00\"")))));
    }

    @Test
    public void scheduleTakesItsIntervalsCountPerDayAndStartDate() throws Exception {
        start();
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -1);

        Calendar inInterval = due(push("intervals", "frequency=\"daily\" intervals=\"12:00-14:00,18:00-20:00\""));
        int minute = minuteOfDay(inInterval);
        assertTrue(minute(inInterval), (minute >= 12 * 60 && minute <= 14 * 60) || (minute >= 18 * 60 && minute <= 20 * 60));
        assertTrue(minute(inInterval), inInterval.after(now));

        // count shows a day: at even steps between start and end, give or take 20 minutes
        TestPush threeADay = push("count", "frequency=\"daily\" timeStart=\"10:00\" timeEnd=\"20:00\"");
        threeADay.setProperty("count", "3");
        Calendar slot = due(threeADay);
        boolean nearSlot = false;
        for (int step = 1; step <= 4; step++) {
            nearSlot |= Math.abs(minuteOfDay(slot) - (10 * 60 + step * 150)) <= 20;
        }
        assertTrue(minute(slot), nearSlot);
        assertTrue(minute(slot), slot.after(now));
        // a window over midnight is scheduled too
        due(push("overnight", "frequency=\"daily\" timeStart=\"22:00\" timeEnd=\"06:00\""));

        Calendar first = tenOClock(5);
        String date = new SimpleDateFormat("dd/MM/yyyy").format(first.getTime());
        assertEquals(minute(first), minute(due(push("dated", "frequency=\"daily\" timeStart=\"10:00\" date=\"" + date + "\""))));
    }
}
