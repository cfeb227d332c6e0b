package com.belvaren.massistant;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.belvaren.massistant.animation.AnimationCallback;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateCallback;
import com.belvaren.massistant.engine.StateMachine;
import com.belvaren.massistant.service.Position;
import com.belvaren.massistant.skills.TestSkills;
import com.belvaren.massistant.skills.variables.VariableStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import server.ApiServer;

/**
 * For the modules' tests: MAssistantService started as Android starts it (its singletons made
 * again first, as in a new process), and its dialogs run as Main runs them, without a screen.
 */
public final class RunningService {
    private static final String[] SINGLETONS = {"notification.NotificationStore", "notification.PushManager", "view.ViewUtil",
        "util.LocationHelper", "skills.variables.VariableStore", "service.profile.AssistantSettings",
        "service.social.SocialPreferences", "service.assistant.ProductRepository"};

    private RunningService() {
    }

    /** What a test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs the main thread one step at a time until the condition holds (30 s at most) or a thread
     * failed (crashed); the clock runs when it idles (the character's frames and the delayed steps come due).
     */
    public static void waitFor(Condition condition, List<Throwable> crashed) throws Exception {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds() && crashed.isEmpty() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
        }
        if (!crashed.isEmpty()) {
            throw new AssertionError("a thread failed", crashed.get(0));
        }
        assertTrue("timed out", condition.holds());
    }

    public static MAssistantService start() throws Exception {
        newProcess();
        // the services the modules bind answer with their binders, as Android's binding does
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                player.onBind(new Intent()));
        // the market app's billing service, as the device has it installed (a stand-in)
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                Robolectric.buildService(MarketBillingService.class).create().get().onBind(new Intent()));
        MAssistantService service = Robolectric.buildService(MAssistantService.class).create().get();
        new ServiceInitRunnable(service).run();
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** The singletons made again, as in a new process. */
    public static void newProcess() throws Exception {
        TestSkills.resetSingletons();
        TestSkills.resetSingletons(SINGLETONS);
    }

    /** What the module keeps under that name (its push). */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // a superclass's
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Signs in to the server stand-in as a device does: the stored API host and token are its. */
    public static String logIn(Context context, ApiServer server) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.getUrl() + "v3/profile/loginb").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("{\"device\":\"test\"}".getBytes("UTF-8"));
        String token = new JSONObject(read(login.getInputStream())).getJSONObject("data").getString("token");
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        preferences.put("profileToken", token);
        preferences.put("profile_api_host", server.getUrl());
        return token;
    }

    public static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0; ) {
            out.write(n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * A dialog of the service: each step runs on a worker thread, as the service's threads run
     * them, then the main looper runs what they posted; the last state shown is kept.
     */
    public static final class Dialog implements StateCallback {
        private final StateMachine machine;
        private volatile ScriptStep shown;
        private volatile boolean hidden;

        public Dialog(MAssistantService service, String name) {
            machine = new StateMachine(service, new AnimationCallback() {
                @Override
                public void onItemsUpdated(List items) {
                }

                @Override
                public void onComplete() {
                }
            }, VariableStore.getInstance(service), service.getDialogByName(name));
        }

        public Dialog start(final String state) throws Exception {
            return run(new Runnable() {
                @Override
                public void run() {
                    machine.start4(state, Dialog.this);
                }
            });
        }

        /** Presses the answer with this text. */
        public Dialog press(String answer) throws Exception {
            Iterator it = shown.getParams().entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry entry = (Map.Entry) it.next();
                if (answer.equals(((ActionLabel) entry.getValue()).getLabel())) {
                    return run(new Runnable() {
                        @Override
                        public void run() {
                            machine.goToTransition((Integer) entry.getKey(), null);
                        }
                    });
                }
            }
            throw new AssertionError("no answer " + answer + " in " + state());
        }

        /** Runs the step in a thread that the caller may have to serve (the main looper's work). */
        public Thread startThread(Runnable step) {
            Thread thread = new Thread(step);
            thread.start();
            return thread;
        }

        private Dialog run(Runnable step) throws Exception {
            Thread thread = startThread(step);
            thread.join(60000);
            ShadowLooper.idleMainLooper();
            return this;
        }

        public StateMachine getMachine() {
            return machine;
        }

        public String state() {
            return shown == null ? null : shown.getName();
        }

        public String text() {
            return shown == null ? null : shown.getTarget();
        }

        public boolean isHidden() {
            return hidden;
        }

        @Override
        public void showState(StateMachine sm, ScriptStep step, int view, int needWaitState) {
            if (step != null) {
                shown = step;
                hidden = false;
            } else if (view == 6) {
                hidden = true;
            }
        }

        @Override
        public void hide() {
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public void showSteps(Position... state) {
        }

        @Override
        public void clear() {
        }

        @Override
        public void showText(String text) {
        }

        @Override
        public void finish() {
        }
    }
}
