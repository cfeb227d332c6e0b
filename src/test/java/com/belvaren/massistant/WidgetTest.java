package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belvaren.massistant.engine.ActionLabel;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Widget: each of the widget's broadcasts opens its dialog in Main (the weather one the CHECKTIME
 * state of the installed skill "weather"). (ACTION_GET_WIDGET_SETTINGS: MAssistantServiceTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachBroadcastOpensItsDialogInMain() throws Exception {
        TestSkills.zip(new File(TestSkills.root(app), "weather.zip"), "weather", TestSkills.dialog("weather",
                "<Machine Name=\"weather\" Idle=\"START\"><State Name=\"START\" Label=\"Погода\"><React Event=\"Как погода?\"/></State>"
                + "<State Name=\"CHECKTIME\" Label=\"Сейчас посмотрю\"><React Event=\"Спасибо\"/></State></Machine>"));
        MAssistantService service = RunningService.start();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MAssistantService.class),
                service.onBind(null));
        // the dialog and the answers of the state it shows (the widget's setup asks for the city first)
        String[][] opened = {{"ACTION_CITY_PICKER", "widget_setup", "[Да, Позже]"}, {"ACTION_ALARM_CLOCK", "alarm_clock", "[Будильник"},
            {"ACTION_WEATHER", "weather", "[Спасибо]"}, {"ACTION_OPEN_VOICE_RECOGNITION", "hello", "[Ничего, Расскажи о себе]"}};
        ActivityController<Main> main = null;
        for (String[] broadcast : opened) {
            app.sendBroadcast(new Intent("com.belvaren.massistant." + broadcast[0]));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Main.class.getName(), started.getComponent().getClassName());
            // Main is single-task: the first start creates it, the others come as new intents
            main = main == null ? Robolectric.buildActivity(Main.class, started).setup() : main.newIntent(started);
            assertTrue(broadcast[1], waitForAnswers(main.get(), broadcast[1], broadcast[2]).startsWith(broadcast[2]));
        }
    }

    /** The answers Main offers, sorted, once its dialog is that one and offers those (or 30 s went by). */
    private static String waitForAnswers(Main main, String name, String expected) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!(main.currentDialog != null && name.equals(main.currentDialog.getModelName()) && !main.isBusy()
                && main.currentDialog.getCurrentType() != null && answers(main).startsWith(expected)) && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
        }
        assertEquals(name, main.currentDialog.getModelName());
        return answers(main);
    }

    private static String answers(Main main) {
        List<String> answers = new ArrayList<String>();
        for (Object answer : main.currentDialog.getTransitions()) {
            answers.add(((ActionLabel) answer).getLabel());
        }
        Collections.sort(answers);
        return answers.toString();
    }
}
