package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belvaren.massistant.engine.StateMachine;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.skills.TestSkills;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Widget: each of the widget's broadcasts opens its dialog in Main (the weather one the CHECKTIME
 * state of the installed skill "weather"); ACTION_GET_WIDGET_SETTINGS is answered with the
 * country, city and coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachBroadcastOpensItsDialogInMainAndTheSettingsAreAnswered() throws Exception {
        TestSkills.zip(new File(TestSkills.root(app), "weather.zip"), "weather", TestSkills.dialog("weather",
                "<Machine Name=\"weather\" Idle=\"START\"><State Name=\"START\" Label=\"Погода\"/>"
                + "<State Name=\"CHECKTIME\" Label=\"Сейчас посмотрю\"/></Machine>"));
        MAssistantService service = RunningService.start();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MAssistantService.class),
                service.onBind(null));
        String[][] opened = {{"ACTION_CITY_PICKER", "widget_setup", "START"}, {"ACTION_ALARM_CLOCK", "alarm_clock", "START"},
            {"ACTION_WEATHER", "weather", "CHECKTIME"}, {"ACTION_OPEN_VOICE_RECOGNITION", "hello", "HELLO_WIDGET"}};
        ActivityController<Main> main = null;
        for (String[] broadcast : opened) {
            app.sendBroadcast(new Intent("com.belvaren.massistant." + broadcast[0]));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Main.class.getName(), started.getComponent().getClassName());
            // Main is single-task: the first start creates it, the others come as new intents
            main = main == null ? Robolectric.buildActivity(Main.class, started).setup() : main.newIntent(started);
            StateMachine dialog = waitForDialog(main.get(), broadcast[1]);
            assertEquals(broadcast[2], dialog.getCurrentStateName());
        }

        AssistantSettings.getInstance(app).saveLocation(app, "Россия", "RU", "Казань", "Казань", 55.7963, 49.1088);
        app.sendBroadcast(new Intent("com.belvaren.massistant.ACTION_GET_WIDGET_SETTINGS"));
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent settings = sent.get(sent.size() - 1);
        assertEquals("com.belvaren.massistant.widget.ACTION_WIDGET_SETTINGS", settings.getAction());
        assertEquals("Россия", settings.getStringExtra("EXTRA_COUNTRY"));
        assertEquals("Казань", settings.getStringExtra("EXTRA_CITY"));
        assertEquals(55.7963f, settings.getFloatExtra("EXTRA_LATITUDE", 0), 0.001f);
        assertEquals(49.1088f, settings.getFloatExtra("EXTRA_LONGITUDE", 0), 0.001f);
    }

    /** Main's dialog once it is that one and has settled. */
    private static StateMachine waitForDialog(Main main, String name) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!(main.currentDialog != null && name.equals(main.currentDialog.getModelName()) && !main.isBusy())
                && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
        }
        assertEquals(name, main.currentDialog.getModelName());
        return main.currentDialog;
    }
}
