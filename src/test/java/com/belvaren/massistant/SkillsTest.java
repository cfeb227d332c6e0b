package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.engine.State;
import com.belvaren.massistant.service.SkillsService;
import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillListener;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.SkillUpdater;
import com.belvaren.massistant.skills.TestSkills;
import com.belvaren.massistant.skills.error.ErrorType;
import com.belvaren.massistant.skills.error.SkillException;
import com.belvaren.massistant.skills.tasks.Task;
import com.belvaren.massistant.skills.variables.TaskResetReceiver;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import server.ApiServer;

/** Skills: installed and loaded on start, updated from the server, their tasks, variables and remote calls. */
@RunWith(RobolectricTestRunner.class)
public class SkillsTest {
    /** A skill with a dialog, variables of each reset kind, and a daily task that counts. */
    private static final String HELLO = TestSkills.dialog("hello",
            "<Variable Name=\"count\" Type=\"INTEGER\" DefaultValue=\"0\" Reset=\"dialog\"/>"
            + "<Variable Name=\"mood\" Type=\"STRING\" Reset=\"session\"/>"
            + "<Variable Name=\"name\" Type=\"STRING\" DefaultValue=\"друг\"/>"
            + "<Variable Name=\"morning.enabled\" Type=\"BOOLEAN\" DefaultValue=\"true\"/>"
            + "<Machine Name=\"hello\" Idle=\"START\"><State Name=\"START\" Label=\"Привет, {hello.name}! Счёт: {hello.count}\">"
            + "<React Event=\"Ещё\" Tr=\"START\" Action=\"{hello.count}={hello.count}+1\"/></State></Machine>"
            + "<Task name=\"morning\" timeStart=\"9:00\" frequency=\"daily\"/>"
            + "<Machine Name=\"hello_morning\" Idle=\"CHECK\"><State Name=\"CHECK\" Type=\"if\" Label=\"{hello.count} &lt; 100\">"
            + "<React Event=\"true\" Tr=\"DONE\" Action=\"{hello.count}={hello.count}+1\"/><React Event=\"false\" Tr=\"DONE\"/></State>"
            + "<State Name=\"DONE\" Label=\"Готово\"/></Machine>");

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<SkillException> refused = new ArrayList<SkillException>();
    private final List<String> failed = new ArrayList<String>();
    private File root;
    private SkillManager skills;

    @Before
    public void listen() throws Exception {
        TestSkills.resetSingletons();
        root = TestSkills.root(context);
        skills = SkillManager.getInstance(context);
        skills.addListener(new SkillListener() {
            @Override
            public void onStart2() {
            }

            @Override
            public void onError(String error) {
                failed.add(error);
            }

            @Override
            public void onSkillReady(String phrase, String skillName, SkillException exception) {
                if (exception != null) {
                    refused.add(exception);
                }
            }
        });
    }

    /** The service's start, as Android and the service's own start thread run it. */
    private MAssistantService start() {
        // the player module binds the player service at start-up; Android answers with its binder
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(new Intent()));
        MAssistantService service = Robolectric.buildService(MAssistantService.class).create().get();
        new ServiceInitRunnable(service).run();
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void zipInstalledValidatedAndLoadedOnStart() throws Exception {
        TestSkills.zip(new File(root, "hello.zip"), "hello", HELLO);
        TestSkills.zip(new File(root, "broken.zip"), "broken", TestSkills.dialog("broken",
                "<Machine Name=\"broken\" Idle=\"START\"><State Name=\"START\" Label=\"{broken.missing}\"/></Machine>"));
        MAssistantService service = start();

        assertEquals(1, skills.getLoadedSkills().size());
        DirectorySkill hello = (DirectorySkill) skills.getSkill("hello");
        assertEquals("Навык hello", hello.getTitle());
        assertEquals(new File(root, "hello_1"), hello.getDirectory());
        assertFalse(new File(root, "hello.zip").exists());
        // chosen in the dock, its dialog runs (Main.selectSkill); the first run marks it as seen
        assertEquals("START", new RunningService.Dialog(service, hello.getId()).start(null).state());
        Intent badge = lastBroadcast("com.belvaren.massistant.action.INFORMED_CHANGED");
        assertEquals("hello", badge.getStringExtra("com.belvaren.massistant.extra.SKILL_NAME"));
        assertTrue(badge.getBooleanExtra("com.belvaren.massistant.extra.INFORMED_VALUE", false));

        assertEquals(ErrorType.UNKNOWN_VARIABLE, refused.get(0).type);
        assertEquals("broken.missing", refused.get(0).name);
        assertNull(skills.getSkill("broken"));
        assertNull(service.getDialogByName("broken"));
    }

    @Test
    public void downloadUpdatesInstallsTheServersNewerRevision() throws Exception {
        TestSkills.zip(new File(root, "hello.zip"), "hello", HELLO);
        MAssistantService service = start();
        File offered = new File(context.getCacheDir(), "offered");
        TestSkills.folder(new File(offered, "hello_2"), "hello", HELLO.replace("Счёт:", "Новый счёт:"));
        ApiServer server = new ApiServer(null).start();
        try {
            server.skills.setFolder(offered);
            logIn(server);
            SkillsService module = new SkillsService(service);
            module.onCreate();

            assertEquals(Boolean.TRUE, module.invoke(null, "downloadUpdates", null));
            assertEquals(new File(root, "hello_2"), ((DirectorySkill) skills.getSkill("hello")).getDirectory());
            assertTrue(((State) service.getDialogByName("hello").getThreads().get("START")).getLabel().startsWith("Привет, {hello.name}! Новый счёт"));
            // the install asks the service to remove the old revision
            Intent clean = null;
            for (Intent next; (next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                clean = next;
            }
            assertTrue(clean.getAction().endsWith("ACTION_REMOVE_OLD_SKILLS"));
            skills.cleanUnusedSkills();
            assertFalse(new File(root, "hello_1").exists());
            assertTrue(new File(root, "hello_2").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anUpdateWithoutNetworkIsNotLeftRunning() throws Exception {
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SkillUpdater updater = SkillUpdater.getInstance(context);

        assertFalse(updater.updateSkills(true));
        assertFalse(updater.isUpdating());
    }

    /** The profile login the server stand-in answers: its token and address go where the app keeps them. */
    private void logIn(ApiServer server) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.getUrl() + "v3/profile/loginb").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("{\"device\":\"test\"}".getBytes("UTF-8"));
        JSONObject data = new JSONObject(new String(readAll(login), "UTF-8")).getJSONObject("data");
        PreferenceStore preferences = PreferenceStore.getInstance(context);
        preferences.put("profileToken", data.getString("token"));
        preferences.put("profile_api_host", server.getUrl());
    }

    private static byte[] readAll(HttpURLConnection connection) throws Exception {
        java.io.InputStream in = connection.getInputStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0; ) {
            out.write(n);
        }
        return out.toByteArray();
    }

    @Test
    public void taskRunsOnItsScheduleAndFollowsItsEnabledVariable() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            TestSkills.zip(new File(root, "hello.zip"), "hello", HELLO);
            start();
            Task task = (Task) skills.getAllTasks().get(0);
            SharedPreferences scheduler = context.getSharedPreferences("scheduler", Context.MODE_PRIVATE);
            long moscowNine = scheduler.getLong(task.getAction(), 0);
            assertEquals(9, hourOf(moscowNine));

            task.refresh();
            VariableStore store = VariableStore.getInstance(context);
            assertEquals(1, store.getValue("hello.count"));

            store.setValue("hello.morning.enabled", false);
            assertFalse(scheduler.contains(task.getAction()));
            store.setValue("hello.morning.enabled", true);
            assertTrue(scheduler.contains(task.getAction()));

            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Vladivostok"));
            context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            ShadowLooper.idleMainLooper();
            long vladivostokNine = scheduler.getLong(task.getAction(), 0);
            assertNotEquals(moscowNine, vladivostokNine);
            assertEquals(9, hourOf(vladivostokNine));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static int hourOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void dialogAndSessionVariablesResetAsDeclared() throws Exception {
        TestSkills.zip(new File(root, "hello.zip"), "hello", HELLO);
        start();
        VariableStore store = VariableStore.getInstance(context);
        store.setValue("hello.count", "5");
        store.setValue("hello.mood", "весело");
        store.setValue("hello.name", "Аня");

        TaskResetReceiver resets = TaskResetReceiver.getInstance(context);
        resets.resetDialogVariables("hello");
        assertEquals(0, store.getValue("hello.count"));
        assertEquals("весело", store.getValue("hello.mood"));
        resets.execute();
        assertNull(store.getValue("hello.mood"));
        assertEquals("Аня", store.getValue("hello.name"));
    }

    @Test
    public void remoteCallsFillVariablesAndChooseTheBranch() throws Exception {
        final List<String> posted = new ArrayList<String>();
        HttpServer weather = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        weather.createContext("/now", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                posted.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                byte[] answer = "{\"temp\":\"15\",\"sky\":\"ясно\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        weather.start();
        try {
            String url = "http://127.0.0.1:" + weather.getAddress().getPort();
            TestSkills.zip(new File(root, "weather.zip"), "weather", TestSkills.dialog("weather",
                    "<Variable Name=\"temp\" Type=\"STRING\"/><Variable Name=\"wind\" Type=\"STRING\"/>"
                    + "<Machine Name=\"weather\" Idle=\"START\">"
                    + "<State Name=\"START\" Type=\"if\" Label='[temp: {weather.temp}]=remote(\"" + url + "/now\", [city: moscow])'>"
                    + "<React Event=\"true\" Tr=\"WIND\"/><React Event=\"false\" Tr=\"FAILED\"/></State>"
                    + "<State Name=\"WIND\" Type=\"if\" Label='[wind: {weather.wind}]=remoteget(\"" + url + "/now\")'>"
                    + "<React Event=\"true\" Tr=\"DONE\"/><React Event=\"false\" Tr=\"NO_WIND\"/></State>"
                    + "<State Name=\"DONE\" Label=\"{weather.temp}, ветер {weather.wind}\"/>"
                    + "<State Name=\"NO_WIND\" Label=\"Сейчас {weather.temp} градусов\"/>"
                    + "<State Name=\"FAILED\" Label=\"Не знаю\"/></Machine>"));
            MAssistantService service = start();
            // off the main thread the requests run inline, as the service's threads run them
            RunningService.Dialog dialog = new RunningService.Dialog(service, "weather").start(null);
            assertEquals("{\"city\":\"moscow\"}", posted.get(0));
            assertEquals("15", VariableStore.getInstance(context).getValue("weather.temp"));
            // the answer has no "wind": the IF takes its "false" branch
            assertEquals("NO_WIND", dialog.state());
        } finally {
            weather.stop(0);
        }
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}
