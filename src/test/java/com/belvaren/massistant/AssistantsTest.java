package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.AnimationService;
import com.belvaren.massistant.service.profile.AssistantSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.ApiServer;

/** The "assistants" dialog: the server's assistants, and the choice of another one. */
@RunWith(RobolectricTestRunner.class)
public class AssistantsTest {
    private static ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(null).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theServersAssistantsAreListedAndAnInstalledOneChosenBecomesTheCharacter() throws Exception {
        File root = new File(app.getCacheDir(), "products");
        server.products.addAssistant(11, "spoony", "Спуни", 0, 101, TestProducts.animations(new File(root, "spoony")));
        server.products.addAssistant(12, "anna", "Анна", 0, 102, TestProducts.animations(new File(root, "anna")));
        server.products.addAssistant(13, "vera", "Вера", 150, 103, TestProducts.animations(new File(root, "vera")));
        final MAssistantService service = TestProducts.start(server);
        // Анна's animations were downloaded before
        final AbstractModule download = service.findService("download");
        final AbstractModule config = service.findService("config");
        service.findService("catalog").invoke(null, "retreiveAssistants", null);
        download.invoke(null, "setConnection", "Any");
        download.invoke(null, "addAssistantTask", config.handleCommand("getAssistant", "anna"));
        download.invoke(null, "start", null);
        TestProducts.waitFor(new RunningService.Condition() {
            public boolean holds() {
                return "true".equals(config.getProperty("existOtherAssistants"));
            }
        });

        RunningService.Dialog dialog = new RunningService.Dialog(service, "assistants").start(null);
        assertEquals("LIST", dialog.state());
        // Вера is not bought, and the account has no money
        assertEquals("BUY_OFFER", dialog.press("Вера").state());
        assertEquals("NO_MONEY", dialog.press("Купить").state());
        // Спуни is the assistant in use
        dialog.press("Выбрать другого").press("Пусть будет Спуни");
        assertEquals("ALREADY", dialog.state());

        // Анна is free and downloaded: once taken she is the character
        dialog.press("Выбрать другого").press("Выбираю: Анна").press("Купить");
        assertEquals("SWITCHED", dialog.state());
        assertEquals("Теперь с вами Анна!", dialog.text());
        assertEquals(102, AssistantSettings.getInstance(app).getActiveId());
        assertEquals("anna", config.getProperty("current_assistant.alias"));
        String directory = ((AnimationService) service.findService("animations")).getCurrentAnimation().getAnimationSet().getDirectory();
        assertTrue(directory, directory.endsWith("/animations/102"));
        assertTrue(new File(directory, "1/main/0.png").exists());
    }

    @Test
    public void theAssistantsNameGivenInTheNotepadOutlivesANewStart() throws Exception {
        ApiServer own = new ApiServer(null).start();
        try {
            own.products.addAssistant(1, "spoony", "Спуни", 0, 1, TestProducts.animations(new File(app.getCacheDir(), "spoony")));
            TestProducts.start(own).findService("assistants").setProperty("girlName", "Зоя");
            assertEquals("Зоя", RunningService.start().findService("assistants").getProperty("girlName"));
        } finally {
            own.stop();
        }
    }
}
