package com.belvaren.massistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.sdk.monetization.BillingService;
import com.belvaren.sdk.monetization.DonateDataService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

/**
 * The app's start (README, "Start"), with Robolectric as its host; not a test: surefire never runs
 * it, `mvn test-compile exec:exec` runs main(). It does the host's part: starts the
 * server stand-in with the bundled assistant, points the app at it, starts MAssistantService and
 * the launcher activity as Android does, then prints what the assistant shows and the answers on
 * offer, takes the user's answers from standard input (a number presses that answer; other text
 * goes into the text field, or to the microphone when there is none) and draws the screen into
 * target/screen.png after each step. What the app and Robolectric log goes to target/launcher.log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {
    private static final File SCREEN = new File(System.getProperty("launcher.screen", "target/screen.png"));

    public static void main(String[] args) throws Exception {
        SCREEN.getParentFile().mkdirs();
        PrintStream log = new PrintStream(new FileOutputStream(new File(SCREEN.getParentFile(), "launcher.log")), true, "UTF-8");
        System.setOut(log);
        System.setErr(log);
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace(new PrintStream(new FileOutputStream(FileDescriptor.err), true));
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        ApiServer server = startServer();
        Main main = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String shown = null;
        String spoken = null;
        for (String line = null; ; ) {
            settle(main);
            List<View> answers = answers(main);
            String phrase = phrase(main);
            if (!phrase.equals(shown)) {
                out.println("Помощник: " + phrase);
                shown = phrase;
            }
            ShadowTextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                    : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            if (tts != null && tts.getLastSpokenText() != null && !tts.getLastSpokenText().equals(spoken)) {
                spoken = tts.getLastSpokenText();
                out.println("  (вслух: " + spoken + ")");
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                out.println("  [" + ShadowToast.getTextOfLatestToast() + "]");
                ShadowToast.reset();
            }
            for (int i = 0; i < answers.size(); i++) {
                out.println("  " + (i + 1) + ". " + label(main, answers.get(i)));
            }
            out.println(main.findEditView() != null ? "  (или напишите ответ)" : "  (или скажите)");
            screenshot(main, SCREEN);
            if ((line = in.readLine()) == null) {
                break;
            }
            out.println("> " + line);
            answer(main, answers, line);
        }
        server.stop();
    }

    /** The server stand-in with what a first start asks of it: the bundled assistant, the content sources. */
    static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer(null).start();
        server.products.addAssistant(1, "spoony", "Спуни", 0, 1, new File("src/main/assets/spoony"));
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).put("profile_api_host", server.getUrl());
        // the news channels, news search and wiki are read from this folder (ContentEndpoint)
        server.content.setFolder(new File(System.getProperty("launcher.content", "target/content")));
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).put("content_host", server.getUrl() + "content");
        // the refill cards on sale, and the payment SDK's server
        server.billing.addCard(1, "100 кр.", 100, "coins_100", 15000, 299);
        server.billing.addCard(2, "500 кр.", 500, "coins_500", 0, 1299);
        RuntimeEnvironment.getApplication().getSharedPreferences("monetization", 0).edit()
                .putString("server_url", server.billing.getSdkUrl()).commit();
        return server;
    }

    /**
     * Android's part: the device's speech recognition; the services the app binds (created as
     * BIND_AUTO_CREATE does); MAssistantService started; the manifest's launcher activity.
     */
    static Main start() throws Exception {
        RunningService.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName recognition = new ComponentName("com.google.android.googlequicksearchbox", "Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognition);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognition, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        MAssistantService service = Robolectric.buildService(MAssistantService.class).create().startCommand(0, 1).get();
        bindable(app, new Intent("com.belvaren.massistant.MAssistantService.BIND").setClass(app, MAssistantService.class),
                service.onBind(null));
        bindable(app, new Intent(app, MediaPlayerService.class).setPackage(app.getPackageName()),
                Robolectric.setupService(MediaPlayerService.class).onBind(null));
        // the market app's billing service (a stand-in), as on a device with the market installed
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                Robolectric.setupService(MarketBillingService.class).onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (Main) Robolectric.buildActivity(activity, launch).setup().get();
    }

    private static void bindable(Application app, Intent intent, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** Runs the main thread, its clock going on while it idles, until Main waits for the user. */
    static void settle(Main main) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 100 && System.currentTimeMillis() < end; ) {
            // the payment SDK's services, run as Android runs a started service
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
                Class<? extends Service> sdk = name.equals(BillingService.class.getName()) ? BillingService.class
                        : name.equals(DonateDataService.class.getName()) ? DonateDataService.class : null;
                if (sdk != null) {
                    Robolectric.buildService(sdk, intent).create().startCommand(0, 1);
                }
            }
            if (looper.isIdle()) {
                Thread.sleep(2);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
            quiet = main.currentDialog == null || main.isBusy() ? 0 : quiet + 1;
        }
    }

    /** The phrase on show: in a web app its text, else the bubble of the history panel on show. */
    static String phrase(Main main) {
        TextView text = main.webAppState.isEntertainmentMode() ? (TextView) main.findViewById(R.id.webAppText)
                : (TextView) main.historyVisible.findViewById(R.id.invisibleTextView);
        return text.getText().toString();
    }

    /** The answers on offer: the buttons on show (but a field's OK), the dock's key, its subjects when it is open. */
    static List<View> answers(Main main) {
        List<View> found = new ArrayList<View>();
        collect(main.findViewById(R.id.main_content), found);
        return found;
    }

    private static void collect(View view, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int id = view.getId();
        if (view instanceof Button && id != R.id.ok_button || id == R.id.itm_basement || id == R.id.itm_carousel
                || id == R.id.dock_pull_key) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** A button's text; a dock subject's title (the carousel's from the basement); "(темы)" for the dock's key. */
    static String label(Main main, View answer) {
        if (answer instanceof TextView) {
            return ((TextView) answer).getText().toString();
        }
        View item = answer.getTag() == null ? null : main.findViewById(R.id.dock_basement).findViewWithTag(answer.getTag());
        return item != null ? ((TextView) item.findViewById(R.id.itm_basement_title)).getText().toString() : "(темы)";
    }

    /** A number presses that answer; other text is typed into the field and sent, or said to the microphone. */
    static void answer(Main main, List<View> answers, String line) throws InterruptedException {
        String text = line.trim();
        if (text.matches("\\d+") && Integer.parseInt(text) >= 1 && Integer.parseInt(text) <= answers.size()) {
            answers.get(Integer.parseInt(text) - 1).performClick();
            return;
        }
        View edit = main.findEditView();
        if (edit instanceof EditText) {
            ((EditText) edit).setText(text);
            main.reactionPanelVisible.findViewById(R.id.ok_button).performClick();
            return;
        }
        main.findViewById(R.id.voice_button).performClick();
        settle(main);
        if (ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null) {
            ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
            recognizer.triggerOnReadyForSpeech(new Bundle());
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
            recognizer.triggerOnResults(results);
            ShadowSpeechRecognizer.reset();
        }
    }

    /** The screen as drawn, into a PNG file. */
    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
