package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import com.belvaren.massistant.d.AnimatingSpeechState;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.engine.StateMachine;
import com.belvaren.massistant.service.i.tts.InstalledPackages;
import com.belvaren.massistant.service.i.tts.SvoxSpeaker;
import com.belvaren.massistant.service.speech.AndroidTtsEngine;
import com.belvaren.massistant.skills.TestSkills;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.util.StorageUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import server.ApiServer;

/**
 * Speech from the program's start: the phrases are spoken through the TTS engine while the
 * character speaks, the user answers by voice, and voices come from the catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private static ApiServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Throwable> crashed = new ArrayList<Throwable>();
    private MAssistantService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(null).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new process, pointed at the server stand-in. */
    @Before
    public void newProcess() throws Exception {
        TestSkills.resetSingletons();
        String[] singletons = {"notification.NotificationStore", "notification.PushManager",
            "service.assistant.ProductRepository", "service.assistant.SkillsCache", "service.assistant.VoiceCache",
            "service.profile.AssistantSettings", "service.social.SocialPreferences", "service.speech.VoiceConfigLoader",
            "skills.recognition.RecognitionParser", "skills.variables.VariableStore", "util.AppConfig",
            "util.DownloadCache", "util.LocationHelper", "view.ViewUtil"};
        TestSkills.resetSingletons(singletons);
        // the installed voices are read from their file again
        Field cache = InstalledPackages.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                crashed.add(error);
            }
        });
        PreferenceStore.getInstance(app).putString("profile_api_host", server.getUrl());
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Android's start of the service, as the launcher does it. */
    private MAssistantService startService() throws Exception {
        // as on a device, unbinding does not report the connection lost
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ServiceController<MAssistantService> controller = Robolectric.buildService(MAssistantService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.belvaren.massistant.MAssistantService.BIND").setClass(app, MAssistantService.class),
                new ComponentName(app, MAssistantService.class), service.onBind(null));
        // BIND_AUTO_CREATE of the music player: Android creates it
        MediaPlayerService player = Robolectric.setupService(MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlayerService.class).setPackage(app.getPackageName()),
                new ComponentName(app, MediaPlayerService.class), player.onBind(null));
        controller.startCommand(0, 1);
        waitFor(new RunningService.Condition() {
            public boolean holds() {
                return service.started;
            }
        });
        return service;
    }

    /** The main screen started by the intent, once it shows the state named. */
    private Main startMain(Intent intent, final String state) throws Exception {
        startService();
        final Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        waitFor(new RunningService.Condition() {
            public boolean holds() {
                return main.currentDialog != null && state.equals(main.currentDialog.getCurrentStateName()) && !main.isBusy();
            }
        });
        return main;
    }

    private static Intent dialog(String name) {
        return new Intent("com.belvaren.massistant.action.START_DIALOG").putExtra("EXTRA_START_NAMESPACE", name);
    }

    private void waitFor(RunningService.Condition condition) throws Exception {
        RunningService.waitFor(condition, crashed);
    }

    private static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private void say(String... phrases) throws Exception {
        waitFor(new RunningService.Condition() {
            public boolean holds() {
                return ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                        && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null;
            }
        });
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        if (phrases.length == 0) {
            recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        } else {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(phrases)));
            recognizer.triggerOnResults(results);
        }
        ShadowSpeechRecognizer.reset();
    }

    private void waitForState(final Main main, final String dialog, final String state) throws Exception {
        waitFor(new RunningService.Condition() {
            public boolean holds() {
                return dialog.equals(main.currentDialog.getModelName()) && state.equals(main.currentDialog.getCurrentStateName())
                        && !main.isBusy();
            }
        });
    }

    private void spoken(final String phrase) throws Exception {
        waitFor(new RunningService.Condition() {
            public boolean holds() {
                return ShadowTextToSpeech.getLastTextToSpeechInstance() != null && phrase.equals(tts().getLastSpokenText());
            }
        });
    }

    private boolean speaking(Main main) throws Exception {
        return RunningService.field(main.speechMachine, "currentState") instanceof AnimatingSpeechState;
    }

    @Test
    public void speechTurnedOnSpeaksEachPhraseWhileTheCharacterSpeaksUntilDoneAndTurnedOffIsSilent() throws Exception {
        final Main main = startMain(dialog("speech_connect"), "П");
        // speech is off until the user turns it on
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        main.currentDialog.goToTransition(0, null);
        spoken("Готово, теперь я говорю вслух.");
        assertTrue(speaking(main));
        // the engine reports the phrase done: the character stops speaking
        ShadowLooper.idleMainLooper();
        assertFalse(speaking(main));

        // the voice setting, off
        main.onNewIntent(dialog("speech_push"));
        spoken("Говорить мне вслух или только писать?");
        int phrases = tts().getSpokenTextList().size();
        main.currentDialog.goToTransition(1, null);
        waitForState(main, "speech_push", "ВЫКЛЮЧЕНО");
        assertEquals(phrases, tts().getSpokenTextList().size());
    }

    @Test
    public void aVoiceAnswerPicksItsButtonOtherWordsAskTheServerAndAnErrorShowsTheStateAgain() throws Exception {
        String weather = TestSkills.dialog("weather", "<Machine Name=\"weather\" Idle=\"START\">"
                + "<State Name=\"START\" Label=\"Погода\"><React Event=\"Назад\" Tr=\"START\"/>"
                + "<React Event=\"Дальше\" Tr=\"CITY\"/></State>"
                + "<State Name=\"CITY\" Type=\"textEdit\" Label=\"Какой город?\"><React Tr=\"START\"/></State></Machine>");
        TestSkills.zip(new File(TestSkills.root(app), "weather.zip"), "weather", weather);
        File offered = new File(app.getCacheDir(), "offered");
        TestSkills.folder(new File(offered, "weather_1"), "weather", weather);
        server.skills.setFolder(offered);
        // the device's recognition service
        ComponentName recognition = new ComponentName("com.google.android.googlequicksearchbox", "Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognition);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognition, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        Main main = startMain(new Intent(), "START");
        RunningService.logIn(app, server);

        // words of no answer on offer: the server finds the skill they run
        main.findViewById(R.id.voice_button).performClick();
        say("Включи навык Weather");
        waitForState(main, "weather", "START");

        // not heard: the error is shown, the state stays
        main.findViewById(R.id.voice_button).performClick();
        say();
        assertEquals(app.getString(R.string.voice_recognition_error), ShadowToast.getTextOfLatestToast());
        waitForState(main, "weather", "START");

        // the words of an answer pick it
        main.findViewById(R.id.voice_button).performClick();
        say("дальше!");
        waitForState(main, "weather", "CITY");

        // the microphone of a text field fills it
        main.reactionPanelVisible.findViewById(R.id.microphone).performClick();
        say("Москва");
        assertEquals("Москва", ((EditText) main.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void notHeardShowsTheStateAgainAndTheDialogKeepsItsValues() throws Exception {
        TestSkills.zip(new File(TestSkills.root(app), "count.zip"), "count", TestSkills.dialog("count",
                "<Variable Name=\"n\" Type=\"INTEGER\" DefaultValue=\"0\" Reset=\"dialog\"/>"
                + "<Machine Name=\"count\" Idle=\"START\"><State Name=\"START\" Label=\"Счёт: {count.n}\">"
                + "<React Event=\"Ещё\" Tr=\"START\" Action=\"{count.n}={count.n}+1\"/></State></Machine>"));
        ComponentName recognition = new ComponentName("com.google.android.googlequicksearchbox", "Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognition);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognition, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        final Main main = startMain(dialog("count"), "START");
        main.findViewById(R.id.voice_button).performClick();
        say("ещё");
        waitFor(new RunningService.Condition() {
            public boolean holds() {
                return Integer.valueOf(1).equals(VariableStore.getInstance(app).getValue("count.n")) && !main.isBusy();
            }
        });

        final StateMachine shown = main.currentDialog;
        main.findViewById(R.id.voice_button).performClick();
        say();
        waitFor(new RunningService.Condition() {
            public boolean holds() {
                return main.currentDialog != shown && !main.isBusy();
            }
        });
        assertEquals("START", main.currentDialog.getCurrentStateName());
        assertEquals(1, VariableStore.getInstance(app).getValue("count.n"));
    }

    /** "Выбрать голос" in the speech module's dialog, then the voice of that title among those offered. */
    private void chooseVoice(final Main main, String title) throws Exception {
        main.onNewIntent(dialog("speech_connect"));
        waitForState(main, "speech_connect", "П");
        main.currentDialog.goToTransition(1, null);
        final String label = app.getString(R.string.voice_list_item_event_title, title);
        final int[] index = {-1};
        waitFor(new RunningService.Condition() {
            public boolean holds() {
                List labels = new ArrayList();
                for (Object react : main.currentDialog.getTransitions()) {
                    labels.add(((ActionLabel) react).getLabel());
                }
                index[0] = labels.indexOf(label);
                return !main.isBusy() && index[0] >= 0;
            }
        });
        main.currentDialog.goToTransition(index[0], null);
    }

    @Test
    public void voicesComeFromTheCatalogAnInstalledOneSpeaksThroughSvoxAMissingOneThroughAndroidTts() throws Exception {
        server.voices.add(1, "svoxEnGb", "Kate", 900, 0, "/voices/en.zip", "Английский голос", "/samples/en.mp3");
        server.voices.add(2, "svoxRuRu", "Алёна", 900, 0, "/voices/ru.zip", "Русский голос", "/samples/ru.mp3");
        // svoxEnGb was downloaded before: the engine's config, its files and the list of installed voices
        File voices = StorageUtils.getSubdirectory(app, "voice");
        File lingware = new File(voices, "en-GB_ta.bin");
        new FileOutputStream(new File(voices, "svoxconfig.txt")).close();
        new FileOutputStream(lingware).close();
        InstalledPackages.savePackage(app, "svoxEnGb", Arrays.asList(lingware.getPath()));
        newProcess();
        Main main = startMain(new Intent(), "START");
        RunningService.logIn(app, server);

        // the catalogue's first voice, installed: SVOX speaks in it
        chooseVoice(main, "Kate");
        spoken("Готово, теперь я говорю вслух.");
        assertTrue(RunningService.field(main.speechService, "speechEngine") instanceof SvoxSpeaker);
        assertEquals(new Locale("en", "GB"), tts().getCurrentLanguage());

        // one not installed: its download comes first; while it waits for Wi-Fi, Android TTS speaks
        chooseVoice(main, "Алёна");
        waitForState(main, "download", "CONNECTION");
        main.currentDialog.goToTransition(0, null);
        waitForState(main, "download", "WAITING");
        main.currentDialog.goToTransition(0, null);
        spoken("Готово, теперь я говорю вслух.");
        assertTrue(RunningService.field(main.speechService, "speechEngine") instanceof AndroidTtsEngine);
    }
}
