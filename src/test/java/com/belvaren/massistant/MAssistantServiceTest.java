package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.ServiceManager;
import com.belvaren.massistant.service.UnitsService;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.skills.TestSkills;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** MAssistantService's start-up, bindings, queued intents, scheduler and receivers. */
@RunWith(RobolectricTestRunner.class)
public class MAssistantServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Throwable> crashed = new ArrayList<Throwable>();
    private TimeZone zone;

    /** A new process: the singletons start empty, on this test's application. */
    @Before
    public void newProcess() throws Exception {
        String[] singletons = {"ActionScheduler", "engine.PreferenceStore", "notification.NotificationStore",
            "notification.PushManager", "registry.RegistryCache", "registry.RegistryManager", "api.ApiClient",
            "api.RequestManager", "service.assistant.ProductRepository", "service.assistant.SkillsCache",
            "service.assistant.VoiceCache", "service.profile.AssistantSettings", "service.social.SocialPreferences",
            "service.speech.VoiceConfigLoader", "skills.SkillManager", "skills.SkillStateBroadcaster",
            "skills.SkillUpdater", "skills.error.ApiChecker", "skills.error.ApiRegistry",
            "skills.recognition.RecognitionParser", "skills.variables.TaskResetReceiver",
            "skills.variables.VariableStore", "skills.web.HttpSkillClient", "util.AppConfig", "util.AppSettings",
            "util.DownloadCache", "util.LocationHelper"};
        TestSkills.resetSingletons(singletons);
        // what Android does for a bind: the player module binds the player service at start-up
        bindable(new Intent(app, MediaPlayerService.class).setPackage(app.getPackageName()),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null));
        zone = TimeZone.getDefault();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                crashed.add(error);
            }
        });
    }

    private void bindable(Intent intent, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Android's start: created, started with no intent (as after a restart), then its start thread. */
    private MAssistantService start(ServiceController<MAssistantService> controller) throws Exception {
        controller.startCommand(0, 1);
        return awaitStarted(controller.get());
    }

    private MAssistantService awaitStarted(MAssistantService service) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!service.started && crashed.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        if (!crashed.isEmpty()) {
            throw new AssertionError("the start thread failed", crashed.get(0));
        }
        assertTrue("started", service.started);
        return service;
    }

    @Test
    public void startCreatesEveryModuleLoadsEveryDialogAndServesWhatWaited() throws Exception {
        ServiceController<MAssistantService> controller = Robolectric.buildService(MAssistantService.class).create();
        MAssistantService service = controller.get();
        // a screen binds and a tapped notification arrives while the service is still starting
        bindable(new Intent("com.belvaren.massistant.MAssistantService.BIND").setClass(app, MAssistantService.class),
                service.onBind(null));
        Connection connection = new Connection();
        MAssistantService.bindConnection(app, connection);
        ShadowLooper.idleMainLooper();
        assertTrue(connection.bound);
        controller.startCommand(0, 1);
        Intent tapped = new Intent("com.belvaren.massistant.NOTIFICATION");
        tapped.addCategory("com.belvaren.massistant.MAssistantService.CATEGORY_MAIN");
        tapped.addCategory("com.belvaren.massistant.PUSH_NOTIFICATION");
        tapped.putExtra("EXTRA_START_XML_ID", R.raw.errors);
        service.onStartCommand(tapped, 0, 2);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        awaitStarted(service);

        for (Object entry : service.parseServicesConfig().getServices()) {
            String className = ((ServiceLoadingInfo) entry).getClassName();
            AbstractModule found = null;
            for (Object module : service.services.values()) {
                if (module.getClass().getSimpleName().equals(className)) {
                    found = (AbstractModule) module;
                }
            }
            assertNotNull(className, found);
            assertSame(found, service.findService(found.getName()));
        }
        assertTrue(service.findService("services") instanceof ServiceManager);
        for (int id : RawResourceIds.rawResourceIds) {
            ScriptState dialog = service.getDialogById(id);
            assertNotNull(app.getResources().getResourceEntryName(id), dialog);
            assertSame(dialog, service.getDialogByName(app.getResources().getResourceEntryName(id)));
        }

        assertSame(service, connection.connected.getService());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals(R.raw.errors, main.getIntExtra("EXTRA_START_XML_ID", 0));
        String shown = (String) service.findService("notifications").getProperty("currentNotification");
        assertTrue(shown, shown.startsWith("errors."));
    }

    @Test
    public void timeZoneChangeReschedulesThePushes() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        MAssistantService service = start(Robolectric.buildService(MAssistantService.class).create());
        String key = "com.belvaren.massistant.ANIMATION_PUSH";
        int hour = ((Integer) service.findService("animations").getProperty("animations_update_push.time")).intValue();
        long before = app.getSharedPreferences("scheduler", Context.MODE_PRIVATE).getLong(key, 0);
        assertEquals(hour, hourIn("GMT", before));

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        ShadowLooper.idleMainLooper();
        long after = app.getSharedPreferences("scheduler", Context.MODE_PRIVATE).getLong(key, 0);
        assertEquals(hour, hourIn("GMT+05:00", after));
        assertTrue(before != after);
    }

    private static int hourIn(String zone, long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void widgetAskingForSettingsGetsThem() throws Exception {
        MAssistantService service = start(Robolectric.buildService(MAssistantService.class).create());
        AssistantSettings.getInstance(app).saveLocation(app, "Россия", "RU", "Москва", "Moscow", 55.75, 37.62);
        app.sendBroadcast(new Intent("com.belvaren.massistant.ACTION_GET_WIDGET_SETTINGS"));
        ShadowLooper.idleMainLooper();

        Intent reply = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.belvaren.massistant.widget.ACTION_WIDGET_SETTINGS".equals(sent.getAction())
                    && sent.hasExtra("EXTRA_UNITS_DEGREES")) {
                reply = sent;
            }
        }
        assertNotNull(reply);
        assertEquals("Россия", reply.getStringExtra("EXTRA_COUNTRY"));
        assertEquals("Москва", reply.getStringExtra("EXTRA_CITY"));
        assertEquals(55.75f, reply.getFloatExtra("EXTRA_LATITUDE", 0), 0.001f);
        assertEquals(37.62f, reply.getFloatExtra("EXTRA_LONGITUDE", 0), 0.001f);
        assertEquals(((UnitsService) service.findService("units")).getDegree(),
                reply.getStringExtra("EXTRA_UNITS_DEGREES"));
    }

    /** A screen's binding. */
    private static final class Connection extends ServiceBindingCallback {
        boolean bound;
        AssistantServiceBinder connected;

        @Override
        public void onBound() {
            bound = true;
        }

        @Override
        public void onConnected(AssistantServiceBinder binder) {
            connected = binder;
        }

        @Override
        public void onDisconnected() {
        }
    }
}
