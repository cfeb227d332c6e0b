package com.belvaren.massistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RunningService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.push.BasePush;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.TimeZone;

import server.ApiServer;

/**
 * Horoscope: the server's reading for the user's or a friend's birthday and sex, today, for the
 * week; the dialogs that ask the birthday and sex first; the morning push; sending a reading.
 */
@RunWith(RobolectricTestRunner.class)
public class OracleTest {
    private static ApiServer server;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(null).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private MAssistantService start() throws Exception {
        RunningService.logIn(app, server);
        return RunningService.start();
    }

    /** The user is a woman born on 8 March 1990, as the profile dialogs store it. */
    private static void knownUser(MAssistantService service) {
        AbstractModule profile = service.findService("profile");
        profile.setProperty("gender", "0");
        profile.setProperty("birthday", day(1990, Calendar.MARCH, 8));
    }

    @Test
    public void theBirthdayAndSexAreAskedFirstThenTodaysAndTheWeeksHoroscopeAreRead() throws Exception {
        MAssistantService service = start();
        new RunningService.Dialog(service, "oracle").start(null);
        assertEquals("notebook_birthdayuser", PreferenceStore.getInstance(app).getLastDialog());
        answer(new RunningService.Dialog(service, "notebook_birthdayuser").start(null), day(1990, Calendar.MARCH, 8));
        new RunningService.Dialog(service, "oracle").start(null);
        assertEquals("notebook_genderuser", PreferenceStore.getInstance(app).getLastDialog());
        new RunningService.Dialog(service, "notebook_genderuser").start(null).press("Женщина");

        RunningService.Dialog oracle = new RunningService.Dialog(service, "oracle").start(null);
        assertEquals("СЕГОДНЯ", oracle.state());
        assertTrue(oracle.text(), oracle.text().matches("Рыбы: сегодня у вас \\S+ день\\. Совет звёзд: .*\\. Вас ждёт приятный комплимент\\."));
        oracle.press("На неделю");
        assertEquals("НАНЕДЕЛЮ", oracle.state());
        assertTrue(oracle.text(), oracle.text().matches("Рыбы: эта неделя будет для вас \\S+\\. Совет звёзд: [^.]*\\."));
    }

    @Test
    public void aFriendsHoroscopeIsMadeFromTheFriendsBirthdayAndSex() throws Exception {
        MAssistantService service = start();
        RunningService.Dialog oracle = new RunningService.Dialog(service, "oracle").start("ДРУГ");
        answer(oracle, day(1985, Calendar.JULY, 30));
        oracle.press("Мужчина");
        assertEquals("ДРУГНАСЕГОДНЯ", oracle.state());
        assertTrue(oracle.text(), oracle.text().matches("Лев: сегодня у вас .*\\. Вам стоит проявить инициативу\\."));
        oracle.press("На неделю");
        assertTrue(oracle.text(), oracle.text().startsWith("Лев: эта неделя будет для вас"));
    }

    @Test
    public void theMorningPushIsDueInTheMorningAndPostsTodaysHoroscope() throws Exception {
        MAssistantService service = start();
        knownUser(service);
        BasePush push = (BasePush) service.findService("oracle").getTasks().get(0);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(app.getSharedPreferences("scheduler", Context.MODE_PRIVATE).getLong("com.belvaren.massistant.ACTION_ORACLE_PUSH", 0));
        int minute = due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE);
        assertTrue(due.getTime().toString(), minute >= 7 * 60 + 45 && minute < 8 * 60 + 15);

        push.execute();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(R.raw.oracle_pushmorning));
        RunningService.Dialog dialog = new RunningService.Dialog(service, "oracle_pushmorning").start(null);
        assertTrue(dialog.text(), dialog.text().startsWith("Доброе утро! Рыбы: сегодня у вас"));
    }

    @Test
    public void aReadingIsSentAsTextToTheAppChosen() throws Exception {
        MAssistantService service = start();
        knownUser(service);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        service.setActivity(main);
        // the actions' tasks run within the step
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
                target("org.example.chat", "org.example.chat.SendActivity", "Чат"));

        RunningService.Dialog oracle = new RunningService.Dialog(service, "oracle").start(null);
        String reading = oracle.text();
        oracle.press("Поделиться");
        assertEquals("share", PreferenceStore.getInstance(app).getLastDialog());
        new RunningService.Dialog(service, "share").start(null).press("Чат");

        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("org.example.chat.SendActivity", sent.getComponent().getClassName());
        assertEquals(reading, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Предсказание", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static ResolveInfo target(String packageName, String activity, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /** A date picked in the state shown. */
    private static void answer(final RunningService.Dialog dialog, final Calendar date) throws Exception {
        dialog.startThread(new Runnable() {
            @Override
            public void run() {
                dialog.getMachine().goToTransition(0, date);
            }
        }).join(60000);
        ShadowLooper.idleMainLooper();
    }
}
