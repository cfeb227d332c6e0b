package com.belvaren.massistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.RunningService;
import com.belvaren.tools.RefererReciever;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import server.ApiServer;

/** Statistics: the dialog states' events go up to the server in the daily upload; the install referrer is reported once. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File store;
    private ApiServer server;
    private String token;
    private MAssistantService service;
    private StatisticsService statistics;

    @Before
    public void start() throws Exception {
        store = File.createTempFile("server", ".json");
        store.delete();
        server = new ApiServer(store).start();
        token = RunningService.logIn(context, server);
        service = RunningService.start();
        statistics = (StatisticsService) service.findService("statistics");
    }

    @After
    public void stop() {
        server.stop();
        store.delete();
    }

    @Test
    public void aDialogStateIsLoggedAndTheDailyUploadTakesItToTheServer() throws Exception {
        new RunningService.Dialog(service, "widget_setup").start(null);
        for (int i = 0; i < 100 && statistics.getLastTime("widget") == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(statistics.getLastTime("widget") > 0);

        statistics.execute();
        assertEquals("[[widget]]", uploads());
        // sent once: the next upload has nothing to send
        statistics.execute();
        assertEquals("[[widget]]", uploads());
    }

    /** The names of the events of each upload the server stored. */
    private String uploads() throws Exception {
        JSONObject accounts = new JSONObject(new String(Files.readAllBytes(store.toPath()), "UTF-8")).getJSONObject("accounts");
        List<List<String>> uploads = new ArrayList<List<String>>();
        for (Iterator<String> it = accounts.keys(); it.hasNext(); ) {
            JSONArray stats = accounts.getJSONObject(it.next()).optJSONArray("stats");
            for (int i = 0; stats != null && i < stats.length(); i++) {
                JSONArray events = new JSONArray(stats.getString(i));
                List<String> names = new ArrayList<String>();
                for (int e = 0; e < events.length(); e++) {
                    names.add(events.getJSONObject(e).getString("name"));
                }
                uploads.add(names);
            }
        }
        return uploads.toString();
    }

    @Test
    public void theInstallReferrerIsStoredAndReportedOnce() throws Exception {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend&utm_medium=sms"));
        ShadowLooper.idleMainLooper();
        assertEquals("utm_source=friend&utm_medium=sms", RefererReciever.getSecondReferrer(context));

        // the first session of a new process (another test's session may have come first)
        Field firstSession = StatisticsService.class.getDeclaredField("firstSession");
        firstSession.setAccessible(true);
        firstSession.set(null, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        statistics.startSession(activity);
        for (int i = 0; i < 100 && RefererReciever.hasSecondReferrer(context); i++) {
            Thread.sleep(20);
        }
        assertFalse(RefererReciever.hasSecondReferrer(context));
        assertEquals("", RefererReciever.getFirstReferrer(context));
        String registry = RunningService.read(new URL(server.getUrl() + "v3/register/get?token=" + token).openStream());
        assertEquals("utm_source=friend&utm_medium=sms", new JSONObject(registry).getJSONArray("data").getJSONObject(0).getString("value"));
    }
}
