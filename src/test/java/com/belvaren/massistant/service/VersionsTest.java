package com.belvaren.massistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RunningService;
import com.belvaren.massistant.push.BasePush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import server.ApiServer;

/** Versions: a newer version on the server posts the update push, a critical one the "must update" dialog, the same one nothing. */
@RunWith(RobolectricTestRunner.class)
public class VersionsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNewerVersionPostsTheUpdatePushACriticalOneTheMustUpdateDialog() throws Exception {
        ApiServer server = new ApiServer(null).start();
        try {
            RunningService.logIn(context, server);
            MAssistantService service = RunningService.start();
            AbstractModule versions = service.findService("versions");
            BasePush push = (BasePush) RunningService.field(versions, "versionPush");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            ShadowNotificationManager notifications = Shadows.shadowOf(manager);

            server.versions.publish("ru", "1.0", "http://127.0.0.1/massistant-1.0.apk", false, "Первая версия");
            push.execute();
            assertEquals(0, notifications.size());
            assertEquals("NONE", versions.getProperty("updateImportance"));

            server.versions.publish("ru", "1.1", "http://127.0.0.1/massistant-1.1.apk", false, "Новые навыки");
            push.execute();
            assertNotNull(notifications.getNotification(R.raw.versions_pushnew));
            assertEquals("NON_CRITICAL", versions.getProperty("updateImportance"));
            RunningService.Dialog dialog = new RunningService.Dialog(service, "update").start(null);
            assertEquals("Есть новая версия помощника. Обновить?", dialog.text());

            manager.cancelAll();
            server.versions.publish("ru", "1.2", "http://127.0.0.1/massistant-1.2.apk", true, "Новый сервер");
            push.execute();
            assertNull(notifications.getNotification(R.raw.versions_pushnew));
            assertNotNull(notifications.getNotification(R.raw.versions_pushmostnew));
            assertEquals("http://127.0.0.1/massistant-1.2.apk", versions.getProperty("updateUrl"));
        } finally {
            server.stop();
        }
    }
}
