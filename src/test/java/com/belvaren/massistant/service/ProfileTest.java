package com.belvaren.massistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RunningService;
import com.belvaren.massistant.account.EmailConfirmationActivity;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.skills.variables.VariableType;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import server.ApiServer;

/** The "profile" module with the server stand-in: login, profile sync, e-mail, re-login, registry. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static ApiServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private MAssistantService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(null).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void device() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-" + System.nanoTime());
    }

    /** A new install on this device: nothing stored but the server's address. */
    private ProfileService install() throws Exception {
        app.getSharedPreferences("massistant", Context.MODE_PRIVATE).edit().clear().commit();
        app.getSharedPreferences("massistant", Context.MODE_PRIVATE).edit().putString("profile_api_host", server.getUrl()).commit();
        service = RunningService.start();
        return (ProfileService) service.findService("profile");
    }

    @Test
    public void firstStartLogsInAndTheProfileChangedInADialogOutlivesAReinstall() throws Exception {
        ProfileService profile = install();
        assertEquals("CREATE", profile.handleCommand("login", null));
        assertNotNull(PreferenceStore.getInstance(app).getToken());
        // what the name, gender and birthday dialogs assign; the change sets the update alarm
        profile.setProperty("name", "Анна");
        profile.setProperty("gender", "0");
        Calendar birthday = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        birthday.setTimeInMillis(0);
        birthday.set(1990, Calendar.MARCH, 8);
        profile.setProperty("birthday", birthday);
        updateProfileByAlarm();
        final String token = PreferenceStore.getInstance(app).getToken();
        waitFor("sent", () -> "Анна".equals(serverProfile(token).optString("name")));

        profile = install();
        assertNull(profile.getProperty("name"));
        // the start's look at the device's accounts sets the alarm; the update brings the profile
        updateProfileByAlarm();
        final ProfileService updated = profile;
        final String sent = String.valueOf(birthday.getTimeInMillis());
        waitFor("synced", () -> sent.equals(updated.getProperty("birthday")));
        assertEquals("Анна", profile.getProperty("name"));
        assertEquals("0", profile.getProperty("gender"));
    }

    @Test
    public void theEmailIsConfirmedWithTheCodeFromTheLettersLinkAndAWrongCodeIsRefused() throws Exception {
        ProfileService profile = install();
        profile.handleCommand("login", null);
        RunningService.Dialog dialog = new RunningService.Dialog(service, "notebook_email").start(null);
        type(dialog, "anna@example.com");
        assertEquals("ВВОДКОДА", dialog.state());
        List<String> mails = server.outbox();
        String link = mails.get(mails.size() - 1).replaceAll("(?s).*\n", "");
        String code = link.substring(link.indexOf("code=") + 5);

        // the browser opens the letter's link
        Robolectric.buildActivity(EmailConfirmationActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.belvaren.massistant.action.START_DIALOG", main.getAction());
        assertEquals(R.raw.notebook_email, main.getIntExtra("EXTRA_START_XML_ID", 0));
        assertEquals("ВВОДКОДА", main.getStringExtra("EXTRA_START_STATE"));
        assertEquals(code, main.getStringExtra("EXTRA_TEXT"));
        // a link cut short in the letter still opens the code's question, with no code
        Robolectric.buildActivity(EmailConfirmationActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("massistant://confirm?c"))).create();
        Intent cut = shadowOf(app).getNextStartedActivity();
        assertEquals("ВВОДКОДА", cut.getStringExtra("EXTRA_START_STATE"));
        assertNull(cut.getStringExtra("EXTRA_TEXT"));

        RunningService.Dialog confirming = new RunningService.Dialog(service, "notebook_email").start("ВВОДКОДА");
        type(confirming, code.equals("000000") ? "000001" : "000000");
        assertEquals("НЕВЕРНЫЙКОД", confirming.state());
        assertEquals(Boolean.FALSE, profile.getProperty("eMailConfirmed"));
        confirming.press("Ввести ещё раз");
        type(confirming, main.getStringExtra("EXTRA_TEXT"));
        assertEquals("ПОДТВЕРЖДЁН", confirming.state());
        assertEquals(Boolean.TRUE, profile.getProperty("eMailConfirmed"));
    }

    @Test
    public void anUnauthorizedRequestLogsInAgainAndIsSentAgain() throws Exception {
        ProfileService profile = install();
        profile.handleCommand("login", null);
        PreferenceStore.getInstance(app).putString("profileToken", "stale");
        assertNotNull(RequestManager.getInstance(app).sendRequest(new ApiRequest(CommandType.RETRIEVE_PROFILE)));
        assertNotEquals("stale", PreferenceStore.getInstance(app).getToken());
    }

    @Test
    public void registryValuesGoToTheServerAndComeBackOnAFreshInstall() throws Exception {
        ProfileService profile = install();
        profile.handleCommand("login", null);
        skillVariable().setValue("hello.color", "синий");
        profile.setProperty("agreementAccepted", "true");
        // the push alarm's time has come
        final PreferenceStore preferences = PreferenceStore.getInstance(app);
        preferences.putLong("next_registry_push_time", System.currentTimeMillis() - 1);
        service.onStartCommand(new Intent(service, MAssistantService.class).setAction(
                "com.belvaren.massistant.VariableRegistryManager.ACTION_PUSH_REGISTRY"), 0, 1);
        waitFor("pushed", () -> preferences.getBoolean("registry_pushed", false));

        profile = install();
        skillVariable();
        shadowOf(app).clearStartedServices();
        assertEquals("LOGIN", profile.handleCommand("login", null));
        // the login asks the service for the pull
        Intent pull = shadowOf(app).getNextStartedService();
        assertEquals(MAssistantService.ACTION_PULL_REGISTRY, pull.getAction());
        service.onStartCommand(pull, 0, 2);
        waitFor("pulled", () -> PreferenceStore.getInstance(app).getBoolean("variable_registry_pulled", false));
        assertEquals("синий", VariableStore.getInstance(app).getValue("hello.color"));
        assertEquals(Boolean.TRUE, profile.getProperty("agreementAccepted"));
    }

    /** A skill's variable kept in the profile, as the skill's dialog declares it. */
    private VariableStore skillVariable() {
        VariableDefinition color = new VariableDefinition();
        color.setName("hello.color");
        color.setType(VariableType.STRING);
        color.setSaveInProfile(true);
        VariableStore store = VariableStore.getInstance(app);
        store.addVariables(Arrays.asList(color));
        return store;
    }

    /** The profile-update alarm (set by a change of the profile) goes off. */
    private void updateProfileByAlarm() throws Exception {
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent update = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && "com.belvaren.massistant.ACTION_UPDATE_PROFILE".equals(intent.getAction())) {
                update = intent;
            }
        }
        assertNotNull("the update alarm", update);
        assertTrue(PreferenceStore.getInstance(app).getBoolean("profileDirty", false));
        service.onStartCommand(update, 0, 1);
    }

    /** The profile the server keeps for the token's account. */
    private JSONObject serverProfile(String token) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(server.getUrl() + "v3/profile?token=" + token).openConnection();
        return new JSONObject(RunningService.read(get.getInputStream())).getJSONObject("data").getJSONObject("profile");
    }

    /** What Main does with the text typed (or brought) into the dialog's text field. */
    private static void type(final RunningService.Dialog dialog, final String text) throws Exception {
        dialog.startThread(new Runnable() {
            @Override
            public void run() {
                dialog.getMachine().goToTransition(0, text);
            }
        }).join(60000);
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(String what, RunningService.Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(what, condition.holds());
    }
}
