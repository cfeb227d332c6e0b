package com.belvaren.massistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.service.profile.AssistantSetupTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import server.ApiServer;

/** The device, the server's products and the service's start for the tests of downloads and assistants. */
final class TestProducts {
    /** The animation types of the attribute set (assets animations/AnimationAttributeSet.xml). */
    private static final String[] TYPES = {"1", "2", "3", "4", "5", "6", "8", "10", "12"};

    private TestProducts() {
    }

    /** An assistant's animations on the server: each type with two frames, and its resources. */
    static File animations(File dir) throws IOException {
        for (String type : TYPES) {
            File list = new File(dir, type + "/main");
            list.mkdirs();
            write(new File(list, "0.png"), type + ".0");
            write(new File(list, "1.png"), type + ".1");
        }
        new File(dir, "resources").mkdirs();
        write(new File(dir, "resources/resources.xml"), "<Application><Background image=\"bg.png\"/></Application>");
        write(new File(dir, "resources/bg.png"), "bg");
        return dir;
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** The active network: TYPE_WIFI, TYPE_MOBILE or -1 for none, as the system broadcasts it. */
    static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A new process on a device with a memory card and wifi, signed in to the server: the service
     * started and its assistant set up as after the first meeting.
     */
    static MAssistantService start(ApiServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"util.DownloadCache", "service.assistant.VoiceCache", "service.i.tts.InstalledPackages"}) {
            Class<?> c = Class.forName("com.belvaren.massistant." + name);
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        network(ConnectivityManager.TYPE_WIFI);
        MAssistantService service = RunningService.start();
        RunningService.logIn(app, server);
        new AssistantSetupTask(app, AssistantSettings.getInstance(app), service.getScheduler()).execute();
        return service;
    }

    static void waitFor(RunningService.Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.holds());
    }
}
