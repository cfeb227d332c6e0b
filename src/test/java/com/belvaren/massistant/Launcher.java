package com.belvaren.massistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.vending.billing.MarketBillingService;
import com.belvaren.massistant.engine.PreferenceStore;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

/**
 * The app's start (README, "Start"), with Robolectric as its host; not a test: surefire never runs
 * it, `mvn test-compile exec:exec` runs main(). It does the host's part: starts the
 * server stand-in with the bundled assistant, points the app at it, gives it a phone's settings,
 * starts MAssistantService and the launcher activity as Android does, delivers the services and
 * activities the app starts, then prints what the screen on top shows and what can be tapped,
 * takes the user's answers from standard input and draws that screen into target/screen.png after
 * each step. What the app and Robolectric log goes to target/launcher.log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = Launcher.ShadowDialogArgs.class)
public class Launcher {
    private static final File SCREEN = new File(System.getProperty("launcher.screen", "target/screen.png"));
    /** The activities on show, the launcher activity at the bottom, and the request of each started for a result. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private static final Map<Activity, Integer> requests = new HashMap<Activity, Integer>();
    /** The app's services that run all along, by class name. */
    private static final Map<String, Service> services = new HashMap<String, Service>();
    private static PrintStream out;
    /** The end of the user's input. */
    private static final String END = new String("");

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
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        // the phone's clock shows the time of day
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ApiServer server = startServer();
        Main main = start();
        BlockingQueue<String> lines = lines();
        String shown = null;
        String spoken = null;
        int mails = 0;
        for (; ; ) {
            // (an empty phrase: the dialog is still working, e.g. waiting for the server or a location)
            for (long until = System.currentTimeMillis() + 15000; ; ) {
                do {
                    settle(main);
                } while (follow(main));
                if (screens.size() > 1 || dialog(main) != null || !phrase(main).isEmpty() || System.currentTimeMillis() > until) {
                    break;
                }
            }
            if (main.isFinishing()) {
                break;
            }
            Activity top = screens.get(screens.size() - 1).get();
            Dialog dialog = dialog(top);
            View window = (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView();
            boolean onMain = top == main && dialog == null;
            List<String> labels = new ArrayList<String>();
            List<Runnable> taps = new ArrayList<Runnable>();
            if (onMain) {
                String phrase = phrase(main);
                if (!phrase.equals(shown)) {
                    out.println("Помощник: " + phrase);
                    shown = phrase;
                }
                if (main.findEditView() instanceof EditText && ((EditText) main.findEditView()).getText().length() > 0) {
                    out.println("  [поле: " + ((EditText) main.findEditView()).getText() + "]");
                }
                for (final View answer : answers(main)) {
                    labels.add(label(main, answer));
                    taps.add(answer::performClick);
                }
            } else {
                StringBuilder texts = new StringBuilder();
                screen(window, texts, labels, taps);
                out.println("Экран " + top.getClass().getSimpleName() + (dialog != null ? ", окно" : "") + ":" + texts);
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
            for (; mails < server.outbox().size(); mails++) {
                out.println("  (письмо) " + server.outbox().get(mails).replace("\n", "\n    "));
            }
            // (another screen's items are printed among its texts)
            int printed = onMain ? 0 : taps.size();
            notifications(labels, taps);
            for (int i = printed; i < labels.size(); i++) {
                out.println("  " + (i + 1) + ". " + labels.get(i));
            }
            out.println(!onMain ? "  (назад; или напишите в поле)"
                    : main.findEditView() != null ? "  (или напишите ответ)"
                    : main.findViewById(R.id.timePicker) != null ? "  (или напишите время ЧЧ:ММ, затем OK)"
                    : main.findViewById(R.id.DatePicker01) != null ? "  (или напишите дату ДД.ММ.ГГГГ, затем OK)" : "  (или скажите)");
            screenshot(top, SCREEN);
            // the phone goes on while the user thinks: its clock runs, alarms fire when due, and
            // what they put on show is printed without waiting for a line
            String line = null;
            for (String before = onShow(main); line == null; ) {
                long asked = System.currentTimeMillis();
                line = lines.poll(1, TimeUnit.SECONDS);
                ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - asked));
                if (line == null) {
                    // (a fired alarm's action runs on a thread of its own, and posts or starts what it shows)
                    if (!due().isEmpty()) {
                        settle(main);
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    while (follow(main)) {
                        settle(main);
                    }
                    if (!onShow(main).equals(before)) {
                        break;
                    }
                }
            }
            if (line == END) {
                break;
            } else if (line == null) {
                continue;
            }
            out.println("> " + line);
            String text = line.trim();
            if (text.matches("\\d+") && Integer.parseInt(text) >= 1 && Integer.parseInt(text) <= taps.size()) {
                taps.get(Integer.parseInt(text) - 1).run();
            } else if (text.equals("назад") || text.equals("громче") || text.equals("тише")) {
                // the phone's keys, pressed and let go on the window on top (its activity or dialog takes them)
                int code = text.equals("назад") ? KeyEvent.KEYCODE_BACK : text.equals("громче") ? KeyEvent.KEYCODE_VOLUME_UP
                        : KeyEvent.KEYCODE_VOLUME_DOWN;
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else if (text.startsWith("massistant://")) {
                // a link in a mail, opened as the phone's mail app opens it
                main.getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (onMain) {
                answer(main, new ArrayList<View>(), text);
            } else {
                View edit = window.findFocus() instanceof EditText ? window.findFocus() : field(window);
                if (edit != null && !text.isEmpty()) {
                    ((EditText) edit).setText(text);
                }
            }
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
     * Android's part: what every phone has (its id, a memory card with room, named networks); the
     * device's speech recognition; the services the app binds (created as BIND_AUTO_CREATE does);
     * MAssistantService started; the manifest's launcher activity.
     */
    static Main start() throws Exception {
        RunningService.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c3a1f0e9b2d4a67");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        ComponentName recognition = new ComponentName("com.google.android.googlequicksearchbox", "Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognition);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognition, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        MAssistantService service = Robolectric.buildService(MAssistantService.class).create().startCommand(0, 1).get();
        bindable(app, new Intent("com.belvaren.massistant.MAssistantService.BIND").setClass(app, MAssistantService.class),
                service.onBind(null));
        MediaPlayerService player = Robolectric.setupService(MediaPlayerService.class);
        bindable(app, new Intent(app, MediaPlayerService.class).setPackage(app.getPackageName()), player.onBind(null));
        services.put(MAssistantService.class.getName(), service);
        services.put(MediaPlayerService.class.getName(), player);
        // the market app's billing service (a stand-in), as on a device with the market installed
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                Robolectric.setupService(MarketBillingService.class).onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        screens.clear();
        screens.add(Robolectric.buildActivity(activity, launch).setup());
        return (Main) screens.get(0).get();
    }

    private static void bindable(Application app, Intent intent, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** Runs the main thread, its clock going on while it idles, until Main waits for the user. */
    static void settle(Main main) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 100 && System.currentTimeMillis() < end; ) {
            // each started service gets its intent, as Android delivers it: the running ones' own
            // instance, the others (the payment SDK's, which stop themselves) made for it
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                ResolveInfo resolved = intent.getComponent() != null ? null : app.getPackageManager().resolveService(intent, 0);
                String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                        : resolved != null ? resolved.serviceInfo.name : null;
                if (services.containsKey(name)) {
                    services.get(name).onStartCommand(intent, 0, 1);
                } else if (name != null && name.startsWith("com.belvaren.")) {
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
                }
            }
            // an alarm whose time has come sends its intent, as AlarmManager does (the app reckons
            // its times by the JDK's clock, which Robolectric leaves running as it does)
            for (ShadowAlarmManager.ScheduledAlarm alarm : due()) {
                shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).fireAlarm(alarm);
            }
            // a phone without mobile service can't send an SMS: the radio says so a while later
            ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
            PendingIntent sent = sms.getLastSentTextMessageParams() == null ? null : sms.getLastSentTextMessageParams().getSentIntent();
            if (sent != null && shadowOf(app).hasReceiverForIntent(shadowOf(sent).getSavedIntent())) {
                sms.clearLastSentTextMessageParams();
                app.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
            }
            if (looper.isIdle()) {
                Thread.sleep(2);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            quiet = main.currentDialog == null || main.isBusy() || dialog instanceof ProgressDialog && dialog.isShowing() ? 0 : quiet + 1;
        }
    }

    /** The alarms whose time has come. */
    static List<ShadowAlarmManager.ScheduledAlarm> due() {
        List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Application.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                due.add(alarm);
            }
        }
        return due;
    }

    /** The user's lines, read as they come; END after the last. */
    static BlockingQueue<String> lines() throws Exception {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    /** What is on show: the screen and dialog on top, Main's phrase, the notifications. */
    static String onShow(Main main) {
        Activity top = screens.get(screens.size() - 1).get();
        NotificationManager manager = (NotificationManager) top.getSystemService(Application.NOTIFICATION_SERVICE);
        return top + " " + dialog(top) + " " + phrase(main) + " " + manager.getActiveNotifications().length;
    }

    /**
     * Follows the activities as Android does: each one the app started is created with its intent
     * on top (Main, singleTask, gets it in onNewIntent, the screens above it closed); a finished
     * one closes and the screen below it comes back, with its result when it asked for one.
     * True when the screens changed.
     */
    static boolean follow(Main main) {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult next : started) {
            changed = true;
            Intent intent = next.intent;
            ResolveInfo resolved = intent.getComponent() != null ? null : app.getPackageManager().resolveActivity(intent, 0);
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : resolved != null ? resolved.activityInfo.name : null;
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
            if (name == null || !name.startsWith(app.getPackageName())) {
                out.println("  [другое приложение: " + intent + "]");
            } else if (name.equals(Main.class.getName())) {
                while (screens.size() > 1) {
                    screens.remove(screens.size() - 1).pause().stop().destroy();
                }
                screens.get(0).newIntent(intent);
                if (below != screens.get(0)) {
                    screens.get(0).restart().resume();
                }
            } else {
                below.pause();
                try {
                    screens.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                requests.put(screens.get(screens.size() - 1).get(), next.requestCode);
                below.stop();
            }
        }
        for (int i = screens.size() - 1; i > 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                changed = true;
                ActivityController<? extends Activity> closed = screens.remove(i);
                closed.pause();
                Integer request = requests.remove(closed.get());
                if (request != null && request >= 0) {
                    shadowOf(screens.get(i - 1).get()).callOnActivityResult(request, shadowOf(closed.get()).getResultCode(),
                            shadowOf(closed.get()).getResultIntent());
                }
                if (i == screens.size()) {
                    screens.get(i - 1).restart().resume();
                }
                closed.stop().destroy();
            }
        }
        return changed;
    }

    /** The notifications that open something, as the phone's notification shade lists them; a tap sends its intent. */
    static void notifications(List<String> labels, List<Runnable> taps) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE);
        for (final StatusBarNotification shown : manager.getActiveNotifications()) {
            final Notification notification = shown.getNotification();
            if (notification.contentIntent != null) {
                labels.add("(уведомление) " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                taps.add(() -> {
                    try {
                        notification.contentIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        return;
                    }
                    if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        manager.cancel(shown.getTag(), shown.getId());
                    }
                });
            }
        }
    }

    /**
     * Another screen (or a dialog): its texts, and what can be tapped: buttons, other views that
     * take a click, and each row of its lists (preference rows too).
     */
    static void screen(final View view, StringBuilder texts, List<String> labels, List<Runnable> taps) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AbsListView) {
            final AbsListView list = (AbsListView) view;
            final Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                final int position = i;
                final View row = adapter.getView(i, null, list);
                if (adapter instanceof ListAdapter && !((ListAdapter) adapter).isEnabled(i)) {
                    texts.append("\n  ").append(texts(row));
                    continue;
                }
                item(texts(row), () -> {
                    if (!row.performClick()) {
                        list.performItemClick(row, position, adapter.getItemId(position));
                    }
                }, texts, labels, taps);
            }
        } else if (view instanceof EditText) {
            texts.append("\n  [поле: ").append(((EditText) view).getText()).append("]");
        } else if (view instanceof TextView && view.hasOnClickListeners()) {
            item(((TextView) view).getText().toString(), view::performClick, texts, labels, taps);
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                texts.append("\n  ").append(((TextView) view).getText());
            }
        } else if (view.hasOnClickListeners()) {
            String label = texts(view);
            item(label.length() > 0 ? label : view.getContentDescription() != null ? view.getContentDescription().toString()
                    : view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "(кнопка)", view::performClick, texts, labels, taps);
        } else if (ReflectionHelpers.getField(view, "mListenerInfo") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnTouchListener") != null) {
            // a view that takes touches only (a slider): a finger slides across it
            item("(сдвинуть) " + texts((View) view.getParent()), () -> {
                float y = view.getHeight() / 2f;
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, view.getWidth() - 1, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, view.getWidth() - 1, y, 0));
            }, texts, labels, taps);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                screen(((ViewGroup) view).getChildAt(i), texts, labels, taps);
            }
        }
    }

    /** Something to tap, numbered among the screen's texts. */
    private static void item(String label, Runnable tap, StringBuilder texts, List<String> labels, List<Runnable> taps) {
        labels.add(label);
        taps.add(tap);
        texts.append("\n  ").append(labels.size()).append(". ").append(label);
    }

    /** The texts inside a view, joined. */
    private static String texts(View view) {
        if (view instanceof Checkable) {
            return (((Checkable) view).isChecked() ? "[x] " : "[ ] ") + (view instanceof TextView ? ((TextView) view).getText() : "");
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = ((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE ? texts(((ViewGroup) view).getChildAt(i)) : "";
            texts.append(texts.length() > 0 && text.length() > 0 ? " / " : "").append(text);
        }
        return texts.toString();
    }

    /** The dialog a screen shows, if any. */
    static Dialog dialog(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == screen && dialog.isShowing() ? dialog : null;
    }

    /** The first text field of a screen. */
    private static View field(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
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
    static void answer(Main main, List<View> answers, String line) throws Exception {
        String text = line.trim();
        if (text.matches("\\d+") && Integer.parseInt(text) >= 1 && Integer.parseInt(text) <= answers.size()) {
            answers.get(Integer.parseInt(text) - 1).performClick();
            return;
        }
        View edit = main.findEditView();
        if (edit instanceof EditText) {
            // an empty answer sends what the field holds (a link's code, the value proposed)
            if (text.length() > 0) {
                ((EditText) edit).setText(text);
            }
            main.reactionPanelVisible.findViewById(R.id.ok_button).performClick();
            return;
        }
        // a time or a date is set on the picker on show, as a finger sets it
        View time = main.reactionPanelVisible.findViewById(R.id.timePicker);
        View date = main.reactionPanelVisible.findViewById(R.id.DatePicker01);
        if (time instanceof TimePicker && text.matches("\\d{1,2}:\\d{2}")) {
            ((TimePicker) time).setHour(Integer.parseInt(text.split(":")[0]));
            ((TimePicker) time).setMinute(Integer.parseInt(text.split(":")[1]));
            return;
        }
        if (date instanceof DatePicker && text.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}")) {
            String[] parts = text.split("\\.");
            ((DatePicker) date).updateDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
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
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog(activity);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Android's showDialog(id, args): Robolectric's hands the arguments to no onCreateDialog. */
    @Implements(Activity.class)
    public static class ShadowDialogArgs extends ShadowActivity {
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            Activity activity = ReflectionHelpers.getField(this, "realActivity");
            Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
                if (dialog == null) {
                    return false;
                }
                dialogs.put(id, dialog);
            }
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
            dialog.show();
            ReflectionHelpers.setField(this, "lastShownDialogId", id);
            return true;
        }
    }
}
