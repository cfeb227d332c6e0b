package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.push.AlarmClockPush;
import com.belvaren.massistant.service.AlarmClockService;
import com.belvaren.massistant.service.alarm.DayOfWeekDialog;
import com.belvaren.massistant.service.alarm.PickSoundActivity;
import com.belvaren.massistant.skills.variables.types.Time;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The alarm clock: set in its dialog (time, week days, sound), it rings on AlarmActivity, is
 * snoozed, cancelled till its next day, snoozes by itself; the day picker's cancel; switched off;
 * the next ring over week days and midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    /** The device's music, as MediaStore lists it. */
    public static final class Tunes extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // _id, title, artist, _data: the columns the sound picker asks for
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {7, "Рассвет", "Птицы", "/sdcard/Music/dawn.mp3"});
            cursor.addRow(new Object[] {9, "Утро", "Оркестр", "/sdcard/Music/morning.mp3"});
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

    private static final Uri MORNING = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "9");

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Throwable> crashed = new ArrayList<Throwable>();
    private MAssistantService service;
    private AlarmClockService alarms;
    private AlarmClockPush alarm;
    private TimeZone zone;

    @Before
    public void start() throws Exception {
        zone = TimeZone.getDefault();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashed.add(error));
        PreferenceStore.getInstance(app).put("ttsEnabled", true);
        service = RunningService.start();
        Intent bind = new Intent("com.belvaren.massistant.MAssistantService.BIND").setClass(app, MAssistantService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(null));
        // as on a device, unbinding does not report the service lost
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        alarms = (AlarmClockService) service.findService("alarmClock");
        alarm = (AlarmClockPush) alarms.getTasks().get(0);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private void waitFor(RunningService.Condition condition) throws Exception {
        RunningService.waitFor(condition, crashed);
    }

    private void waitForState(Main main, String state) throws Exception {
        waitFor(() -> main.currentDialog != null && "alarm_clock".equals(main.currentDialog.getModelName())
                && state.equals(main.currentDialog.getCurrentStateName()) && !main.isBusy());
    }

    /** The next activity started of that class, once it is started. */
    private Intent started(Class<?> activity) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && activity.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private DayOfWeekDialog dayPicker() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DayOfWeekDialog && ShadowDialog.getLatestDialog().isShowing());
        return (DayOfWeekDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the row of that day (0 Monday ... 6 Sunday) in the day picker. */
    private static void tapDay(DayOfWeekDialog picker, int day) {
        ListView list = (ListView) picker.findViewById(R.id.daysList);
        list.getAdapter().getView(day, null, list).performClick();
    }

    private static int weekDay(Calendar day) {
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static Calendar at(int daysFromToday, int hour, int minute) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, daysFromToday);
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    private SharedPreferences scheduler() {
        return app.getSharedPreferences("scheduler", Context.MODE_PRIVATE);
    }

    private boolean armed(AlarmClockPush push) {
        for (ShadowAlarmManager.ScheduledAlarm armed
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (push.getAction().equals(shadowOf(armed.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Its time has come: the alarm manager delivers the armed alarm, the earliest due, until it is this one. */
    private ActivityController<AlarmActivity> ring(AlarmClockPush push) throws Exception {
        service.getScheduler().schedule(push, Long.valueOf(System.currentTimeMillis()));
        String due = null;
        for (int i = 0; i < 10 && !push.getAction().equals(due); i++) {
            due = scheduler().getString("activeAction", null);
            for (ShadowAlarmManager.ScheduledAlarm armed
                    : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if (due.equals(shadowOf(armed.operation).getSavedIntent().getAction())) {
                    service.onStartCommand(shadowOf(armed.operation).getSavedIntent(), 0, 1);
                    break;
                }
            }
        }
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class, started(AlarmActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The time the alarm is set for, once it is that one. */
    private void scheduledFor(long expected) throws Exception {
        waitFor(() -> Math.abs(scheduler().getLong(alarm.getAction(), 0) - expected) < 5000);
    }

    @Test
    public void theWidgetOpensTheDialogThatSetsTimeDaysAndSoundAndTheAlarmIsSetForTheNextOfItsDays() throws Exception {
        Robolectric.setupContentProvider(Tunes.class, MediaStore.AUTHORITY);
        app.sendBroadcast(new Intent("com.belvaren.massistant.ACTION_ALARM_CLOCK"));
        Main main = Robolectric.buildActivity(Main.class, started(Main.class)).setup().get();
        waitForState(main, "START");

        main.currentDialog.goToTransition(0, null);
        waitForState(main, "ВРЕМЯ");
        main.currentDialog.goToTransition(0, new Time(6, 30));
        // every day is on until set: two days are left, the day after tomorrow and two days later
        DayOfWeekDialog picker = dayPicker();
        int first = (weekDay(Calendar.getInstance()) + 2) % 7;
        int second = (first + 2) % 7;
        for (int day = 0; day < 7; day++) {
            if (day != first && day != second) {
                tapDay(picker, day);
            }
        }
        picker.findViewById(R.id.okButton).performClick();
        waitForState(main, "МЕЛОДИЯ");

        main.currentDialog.goToTransition(0, null);
        Intent pick = started(PickSoundActivity.class);
        ActivityController<PickSoundActivity> sounds = Robolectric.buildActivity(PickSoundActivity.class, pick).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, 1, 9);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sounds.get().isFinishing());
        sounds.pause().stop().destroy();
        waitForState(main, "ГОТОВО");

        assertTrue(alarm.isEnabled());
        assertEquals((1 << first) | (1 << second), alarm.getSelectedDays());
        assertEquals(MORNING, alarm.getRingtoneUri());
        scheduledFor(at(2, 6, 30).getTimeInMillis());

        // a sound tapped and then cancelled leaves the chosen one
        sounds = Robolectric.buildActivity(PickSoundActivity.class, pick).setup();
        ShadowLooper.idleMainLooper();
        list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, 0, 7);
        list.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        sounds.pause().stop().destroy();
        assertEquals(MORNING, alarm.getRingtoneUri());
    }

    @Test
    public void theReminderChosenShowsItsOwnStateAndIsSwitchedOff() throws Exception {
        alarms.setProperty("alarm_clock_push2.timeStart", "9:15");
        alarms.setProperty("alarm_clock_push2.enabled", "true");
        app.sendBroadcast(new Intent("com.belvaren.massistant.ACTION_ALARM_CLOCK"));
        Main main = Robolectric.buildActivity(Main.class, started(Main.class)).setup().get();
        waitForState(main, "START");

        main.currentDialog.goToTransition(1, null);
        waitForState(main, "ВКЛЮЧЕН");
        // the state is entered before its phrase reaches the screen
        waitFor(() -> Launcher.phrase(main).startsWith("Напоминание зазвонит в "));
        assertTrue(Launcher.phrase(main), Launcher.phrase(main).contains("9:15"));
        main.currentDialog.goToTransition(1, null);
        waitForState(main, "ВЫКЛЮЧЕН");
        assertEquals(Boolean.FALSE, alarms.getProperty("alarm_clock_push2.enabled"));
    }

    @Test
    public void itRingsSnoozedRingsAgainCancelledWaitsForItsNextDayAndUnansweredSnoozesByItself() throws Exception {
        // the app was opened (Main chooses the voice) and left
        Main main = Robolectric.buildActivity(Main.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        waitFor(() -> main.currentDialog != null && !main.isBusy());
        Calendar now = Calendar.getInstance();
        alarm.setDays((byte) ((1 << weekDay(now)) | (1 << (weekDay(now) + 3) % 7)));
        alarms.setProperty("alarm_clock_push1.timeStart",
                String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        alarms.setProperty("alarm_clock_push1.enabled", "true");
        alarm.setRingtone(MORNING);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, MORNING), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);

        ActivityController<AlarmActivity> first = ring(alarm);
        AlarmActivity screen = first.get();
        assertEquals("Будильник", ((TextView) screen.findViewById(R.id.alarmMessage)).getText().toString());
        assertEquals("Внимание! Будильник!", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        ShadowMediaPlayer sound = shadowOf((android.media.MediaPlayer) RunningService.field(screen, "player"));
        assertEquals(DataSource.toDataSource(app, MORNING), sound.getDataSource());
        assertTrue(sound.isReallyPlaying());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // the sound rises to the full alarm volume in 15 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        assertTrue(screen.findViewById(R.id.alarmSnoozeButton).getHeight() > 0);
        screen.findViewById(R.id.alarmSnoozeButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        first.pause().stop().destroy();
        assertFalse(sound.isReallyPlaying());
        assertEquals(music, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        scheduledFor(System.currentTimeMillis() + 10 * 60 * 1000L);

        // rings again; slid to the end, the slider cancels it till the next of its days
        ActivityController<AlarmActivity> again = ring(alarm);
        View track = again.get().findViewById(R.id.actionView);
        View slider = again.get().findViewById(R.id.slider);
        int width = again.get().findViewById(R.id.sliderRoot).getWidth();
        float y = slider.getHeight() / 2f;
        track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f + width, y, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
        scheduledFor(at(3, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)).getTimeInMillis());

        // no answer for a minute
        ActivityController<AlarmActivity> unanswered = ring(alarm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(unanswered.get().isFinishing());
        scheduledFor(System.currentTimeMillis() + 10 * 60 * 1000L);
    }

    @Test
    public void cancelInTheDayPickerKeepsTheDaysAndSwitchedOffTheAlarmIsNotDue() throws Exception {
        service.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        alarm.setDays((byte) 0x0a);
        alarms.setProperty("alarm_clock_push1.timeStart", "7:30");
        alarms.setProperty("alarm_clock_push1.enabled", "true");
        assertTrue(scheduler().contains(alarm.getAction()));

        RunningService.Dialog setting = new RunningService.Dialog(service, "alarm_clock").start(null);
        setting.press("Будильник");
        assertTrue(setting.text(), setting.text().startsWith("Будильник зазвонит в ") && setting.text().contains("7:30"));
        setting.press("Изменить");
        assertEquals("ВРЕМЯ", setting.state());
        Thread picking = setting.startThread(() -> setting.getMachine().goToTransition(0, new Time(7, 30)));
        DayOfWeekDialog picker = dayPicker();
        tapDay(picker, 0);
        tapDay(picker, 1);
        picker.findViewById(R.id.cancelButton).performClick();
        waitFor(() -> !picking.isAlive());
        ShadowLooper.idleMainLooper();
        assertEquals("МЕЛОДИЯ", setting.state());
        assertEquals(0x0a, alarm.getSelectedDays());

        RunningService.Dialog dialog = new RunningService.Dialog(service, "alarm_clock").start(null);
        dialog.press("Будильник");
        dialog.press("Выключить");
        assertEquals("Будильник выключен.", dialog.text());
        assertEquals(Boolean.FALSE, alarms.getProperty("alarm_clock_push1.enabled"));
        assertFalse(scheduler().contains(alarm.getAction()));
        assertFalse(armed(alarm));
    }

    @Test
    public void theNextRingIsTheFirstOfItsDaysAtItsTimeAfterNowAcrossMidnight() throws Exception {
        // a zone where it is now 23:50
        long minute = System.currentTimeMillis() / 60000 % 1440;
        long offset = ((23 * 60 + 50 - minute) % 1440 + 1440) % 1440;
        offset = offset > 720 ? offset - 1440 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
        int today = weekDay(Calendar.getInstance());

        alarms.setProperty("alarm_clock_push1.timeStart", "0:10");
        alarm.setDays((byte) (1 << (today + 1) % 7));
        assertEquals(at(1, 0, 10).getTimeInMillis(), alarm.getNextAlarmTime());
        alarm.setDays((byte) (1 << today));
        assertEquals(at(7, 0, 10).getTimeInMillis(), alarm.getNextAlarmTime());
        alarm.setDays((byte) ((1 << today) | (1 << (today + 5) % 7)));
        assertEquals(at(5, 0, 10).getTimeInMillis(), alarm.getNextAlarmTime());

        alarms.setProperty("alarm_clock_push1.timeStart", "23:58");
        alarm.setDays((byte) (1 << today));
        assertEquals(at(0, 23, 58).getTimeInMillis(), alarm.getNextAlarmTime());
        // no day chosen: every day
        alarm.setDays((byte) 0);
        alarms.setProperty("alarm_clock_push1.timeStart", "23:40");
        assertEquals(at(1, 23, 40).getTimeInMillis(), alarm.getNextAlarmTime());
    }
}
