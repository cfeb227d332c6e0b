package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.AnimationService;
import com.belvaren.massistant.service.ServiceListener;
import com.belvaren.massistant.service.ServiceObserver;
import com.belvaren.massistant.service.assistant.VoiceProduct;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.util.StorageUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

/** The "download" module: an assistant's animations and a voice, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private static ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private MAssistantService service;
    private AbstractModule download;
    private AbstractModule config;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(null).start();
        File root = new File(System.getProperty("java.io.tmpdir"), "products-" + System.nanoTime());
        server.products.addAssistant(21, "spoony", "Спуни", 0, 201, TestProducts.animations(new File(root, "spoony")));
        server.products.addAssistant(22, "anna", "Анна", 0, 202, TestProducts.animations(new File(root, "anna")));
        server.products.addAssistant(23, "vera", "Вера", 0, 203, TestProducts.animations(new File(root, "vera")));
        TestProducts.write(new File(root, "voice/ru-RU_ta.bin"), "lingware");
        server.products.addVoice(24, "svoxRuRu", "Алёна", 0, new File(root, "voice"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private void start() throws Exception {
        service = TestProducts.start(server);
        download = service.findService("download");
        config = service.findService("config");
        service.findService("catalog").invoke(null, "retreiveAssistants", null);
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private String currentDirectory() {
        return ((AnimationService) service.findService("animations")).getCurrentAnimation().getAnimationSet().getDirectory();
    }

    /** The download dialog's start of an assistant (state NEW, on "Любая сеть"). */
    private Object downloadAssistant(String alias) {
        config.setProperty("new_assistant", config.handleCommand("getAssistant", alias));
        download.invoke(null, "addAssistantTask", config.getProperty("new_assistant"));
        assertEquals("NONE", String.valueOf(download.invoke(null, "checkConflicts", null)));
        download.invoke(null, "setConnection", "Any");
        return download.invoke(null, "start", null);
    }

    private void waitForResult(final int id) throws Exception {
        TestProducts.waitFor(new RunningService.Condition() {
            public boolean holds() {
                return notification(id) != null && "idle".equals(download.getProperty("state"));
            }
        });
    }

    @Test
    public void anAssistantsAnimationsDownloadWithProgressAreInstalledAndTheNotificationMakesThemTheCharacter() throws Exception {
        start();
        // the progress as the dialog's observer state follows it
        final List<String> progress = new ArrayList<String>();
        ((ServiceListener) download).onEvent(new ServiceObserver() {
            public void onReset() {}
            public void onStart() {
                progress.add((String) download.getProperty("progressText"));
            }
            public boolean onCheck(String value) {
                return false;
            }
            public void onStop() {}
        }, null);
        assertEquals(Boolean.TRUE, downloadAssistant("anna"));
        waitForResult(R.id.notification_download_animations);
        TestProducts.waitFor(new RunningService.Condition() {
            public boolean holds() {
                return "true".equals(config.getProperty("existOtherAssistants"));
            }
        });
        assertTrue(progress.toString(), progress.contains("Загрузка анимации: 100%"));
        File installed = new File(StorageUtils.getStorageDir(app, null), "animations/202");
        assertTrue(new File(installed, "12/main/1.png").exists());
        assertTrue(currentDirectory().endsWith("/animations/201"));

        // the result notification opens the download dialog, which offers to switch
        Intent tapped = shadowOf(notification(R.id.notification_download_animations).contentIntent).getSavedIntent();
        assertEquals(R.raw.download, tapped.getIntExtra("EXTRA_START_XML_ID", 0));
        RunningService.Dialog dialog = new RunningService.Dialog(service, "download").start(tapped.getStringExtra("EXTRA_START_STATE"));
        assertEquals("SWITCH_OFFER", dialog.state());
        assertEquals("Анна: файлы загружены. Переключиться на нового помощника?", dialog.text());
        assertEquals("SWITCHED", dialog.press("Переключиться").state());
        assertEquals(installed.getPath(), currentDirectory());
        assertEquals(202, AssistantSettings.getInstance(app).getActiveId());
    }

    @Test
    public void withoutNetworkADownloadWaitsAndGoesOnAndAFailedOneLeavesTheCharacter() throws Exception {
        start();
        TestProducts.network(-1);
        assertEquals(Boolean.FALSE, downloadAssistant("vera"));
        assertEquals("waiting_for_inet", download.getProperty("state"));
        assertNotNull(notification(4));

        TestProducts.network(ConnectivityManager.TYPE_MOBILE);
        waitForResult(R.id.notification_download_animations);
        assertTrue(new File(StorageUtils.getStorageDir(app, null), "animations/203/1/main/0.png").exists());

        // the server fails: an error notification, and the character stays
        server.setUnavailableFor(60000);
        try {
            downloadAssistant("anna");
            TestProducts.waitFor(new RunningService.Condition() {
                public boolean holds() {
                    return "idle".equals(download.getProperty("state"));
                }
            });
        } finally {
            server.setUnavailableFor(0);
        }
        assertEquals(app.getString(R.string.download_error_server), download.getProperty("error"));
        assertFalse(new File(StorageUtils.getStorageDir(app, null), "animations/202/1").exists());
        assertTrue(currentDirectory().endsWith("/animations/201"));
        assertEquals(201, AssistantSettings.getInstance(app).getActiveId());
    }

    @Test
    public void aWaitingDownloadGoesOnAfterARestart() throws Exception {
        start();
        TestProducts.network(-1);
        assertEquals(Boolean.FALSE, downloadAssistant("vera"));
        // the process ends; the new one starts on wifi
        service.onDestroy();
        start();
        waitForResult(R.id.notification_download_animations);
        assertTrue(new File(StorageUtils.getStorageDir(app, null), "animations/203/1/main/0.png").exists());
    }

    @Test
    public void aPauseWithNothingDownloadingLetsTheNextActionsRun() throws Exception {
        start();
        RunningService.Dialog dialog = new RunningService.Dialog(service, "download").start("PROGRESS");
        assertEquals("PAUSED", dialog.press("Пауза").state());
        // the dialogs' actions run one after another
        final CountDownLatch next = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                next.countDown();
            }
        });
        assertTrue(next.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void aVoiceDownloadsIsInstalledAndSpeaks() throws Exception {
        start();
        AbstractModule speech = service.findService("speech");
        assertEquals(Boolean.TRUE, speech.invoke(null, "updateCatalog", null));
        VoiceProduct voice = (VoiceProduct) speech.getProperty("voices.svoxRuRu");
        assertEquals(Boolean.FALSE, speech.invoke(null, "isInstalled", voice));
        download.invoke(null, "addVoiceTask", voice);
        download.invoke(null, "setConnection", "Any");
        assertEquals(Boolean.TRUE, download.invoke(null, "start", null));
        waitForResult(R.id.notification_download_voice);

        assertEquals(Boolean.TRUE, speech.invoke(null, "isInstalled", voice));
        assertEquals("only", speech.invoke(null, "hasInternalVoices", null));
        assertEquals(Boolean.TRUE, speech.invoke(null, "hasVoice", null));
        File voices = StorageUtils.getSubdirectory(app, "voice");
        assertTrue(new File(voices, "ru-RU_ta.bin").exists());
        assertTrue(new File(voices, "svoxconfig.txt").exists());
        assertTrue(new File(app.getFilesDir(), "SVOXKEYS.txt").exists());
    }
}
