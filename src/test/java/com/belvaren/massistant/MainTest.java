package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvaren.massistant.account.EmailConfirmationActivity;
import com.belvaren.massistant.skills.TestSkills;
import com.belvaren.massistant.web.WebInteraction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

/** Main as the launcher (README, "Start") starts it, used as a user uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
    private static final String GAME = TestSkills.dialog("game", "<Machine Name=\"game\" Idle=\"START\">"
            + "<State Name=\"START\" Label=\"Сыграем?\"><React Event=\"Играть\" Tr=\"RULES\"/></State>"
            + "<State Name=\"RULES\" Type=\"if\" Label=\"html.load(rules.html)\"><React Event=\"true\" Tr=\"LOAD\"/>"
            + "<React Event=\"false\" Tr=\"START\"/></State>"
            + "<State Name=\"LOAD\" Type=\"if\" Label=\"webservice.load(game.html)\"><React Event=\"true\" Tr=\"PLAY\"/>"
            + "<React Event=\"false\" Tr=\"START\"/></State>"
            + "<State Name=\"PLAY\" Type=\"html5\" Label=\"Игра\"><React Event=\"Победа\" Tr=\"WIN\"/></State>"
            + "<State Name=\"WIN\" Label=\"Ты выиграл!\"><React Event=\"Ещё\" Tr=\"START\"/></State></Machine>");

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private Main main;

    @Before
    public void startServer() throws Exception {
        server = Launcher.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app started as the launcher starts it, waiting for the user. */
    private void start() throws Exception {
        main = Launcher.start();
        Launcher.settle(main);
    }

    private List<String> answers() {
        List<String> labels = new ArrayList<String>();
        for (View answer : Launcher.answers(main)) {
            labels.add(Launcher.label(main, answer));
        }
        return labels;
    }

    /** The user's line, as the launcher takes it: an answer's label presses it, other text is typed or said. */
    private void answer(String line) throws Exception {
        List<View> answers = Launcher.answers(main);
        int index = answers().indexOf(line);
        Launcher.answer(main, answers, index >= 0 ? String.valueOf(index + 1) : line);
        Launcher.settle(main);
    }

    @Test
    public void startsGreetingAndAnswersMoveTheDialogIntoTheHistory() throws Exception {
        start();
        assertTrue(main.animationController.isRunning());
        assertEquals("Привет! Я твой помощник. Давай познакомимся?", Launcher.phrase(main));
        assertEquals(Arrays.asList("Давай", "Расскажи о себе", "Не сейчас", "(темы)"), answers());

        answer("Давай");
        assertEquals("Как тебя зовут?", Launcher.phrase(main));
        assertEquals("Давай", main.histories[0].getText());
        // an empty name is refused: the question stays
        answer("");
        assertEquals("NAME", main.currentDialog.getCurrentStateName());
        answer("Маша");
        assertEquals("Очень приятно, Маша! Выбирай тему внизу экрана или спроси меня о чём-нибудь.", Launcher.phrase(main));
        // the name is the profile's: the notebook's row shows it
        Notepad notepad = Robolectric.buildActivity(Notepad.class).setup().get();
        Launcher.settle(main);
        assertEquals("Маша", ((TextView) NotepadTest.row(notepad, "Ваше имя").findViewById(android.R.id.text2)).getText().toString());

        // the link of the confirmation letter brings its code into the code's field
        Robolectric.buildActivity(EmailConfirmationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("massistant://confirm?code=123456"))).create();
        main.onNewIntent(shadowOf(app).getNextStartedActivity());
        Launcher.settle(main);
        assertEquals("ВВОДКОДА", main.currentDialog.getCurrentStateName());
        assertEquals("123456", ((EditText) main.findEditView()).getText().toString());
    }

    @Test
    public void theDockOpensASkillWhosePageRunsAsAWebAppTalkingToTheDialog() throws Exception {
        TestSkills.zip(new File(TestSkills.root(app), "game.zip"), "game", GAME);
        start();
        answer("(темы)");
        answer("Навык game");
        assertEquals("Сыграем?", Launcher.phrase(main));

        answer("Играть");
        // the "html" module's page, then the "webservice" module's web app, load as a WebView loads them
        WebView rules = (WebView) main.findViewById(48);
        shadowOf(rules).getWebViewClient().onPageFinished(rules, shadowOf(rules).getLastLoadedUrl());
        Launcher.settle(main);
        WebView page = main.entertainmentWebView;
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("game.html"));
        main.getWebClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        Launcher.settle(main);
        assertEquals("PLAY", main.currentDialog.getCurrentStateName());
        assertTrue(main.webAppState.isEntertainmentMode());

        // the page's script speaks and offers answers; one pressed goes back to the page
        WebInteraction script = (WebInteraction) shadowOf(page).getJavascriptInterface("WebInteraction");
        script.say("Твой ход", new String[] {"Сдаюсь"});
        Launcher.settle(main);
        assertEquals("Твой ход", Launcher.phrase(main));
        answer("Сдаюсь");
        assertEquals("javascript:answer(0);", shadowOf(page).getLastLoadedUrl());
        // its words answer the dialog
        script.sayWithVoice("Ура!", "Победа");
        Launcher.settle(main);
        assertEquals("Ты выиграл!", Launcher.phrase(main));
    }

    @Test
    public void theDockListsTheSubjectsAndOneRunsItsDialog() throws Exception {
        // the themes (res/raw/themes) beside the notebook and the wallet; the alarm clock's subject starts its dialog
        start();
        answer("(темы)");
        assertTrue(answers().containsAll(Arrays.asList("Будильник", "Гороскоп", "Новости", "События", "О помощнице", "Блокнот", "Кошелёк")));
        answer("Будильник");
        assertEquals("Какой будильник настроить?", Launcher.phrase(main));
    }

    @Test
    public void aDialogRunByAnotherGivesItBackTheScreenWhenItHides() throws Exception {
        start();
        answer("Расскажи о себе");
        answer("Гороскоп");
        // the horoscope needs the birthday: its dialog runs, and when it hides the horoscope goes on
        answer("OK");
        answer("Хорошо");
        assertEquals("Вы мужчина или женщина?", Launcher.phrase(main));
    }

    @Test
    public void theSpeakerButtonOpensTheVoiceSettingAndItsHiddenEndLeavesNoAnswers() throws Exception {
        start();
        // speech is off: the volume dialog's speaker button opens the voice setting in Main
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ShadowDialog.getLatestDialog().findViewById(R.id.volume_btn).performClick();
        main.onNewIntent(shadowOf(app).getNextStartedActivity());
        Launcher.settle(main);
        assertEquals("Говорить мне вслух или только писать?", Launcher.phrase(main));
        answer("Только писать");
        answer("Хорошо");
        // the dialog hid: its answers are gone, only the dock's key is left
        assertEquals(Arrays.asList("(темы)"), answers());
        // and the next subject's dialog shows
        answer("(темы)");
        answer("О помощнице");
        assertEquals(Arrays.asList("А ещё?", "Гороскоп", "Новости", "Найди новости", "Найди в Википедии", "Понятно", "(темы)"), answers());
    }

    @Test
    public void innerBrowserVolumeKeysAndScreenOffOn() throws Exception {
        start();
        answer("Расскажи о себе");
        answer("А ещё?");
        answer("Открой страницу");
        assertEquals(View.VISIBLE, main.innerWebLayout.getVisibility());
        assertEquals("https://ru.wikipedia.org/wiki/Виртуальный_ассистент",
                shadowOf((WebView) main.findViewById(R.id.inner_webview)).getLastLoadedUrl());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Launcher.settle(main);
        assertNotEquals(View.VISIBLE, main.innerWebLayout.getVisibility());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(ShadowDialog.getLatestDialog() instanceof VolumeDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 7);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Launcher.settle(main);
        assertFalse(main.animationController.isRunning());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Launcher.settle(main);
        assertTrue(main.animationController.isRunning());
    }
}
