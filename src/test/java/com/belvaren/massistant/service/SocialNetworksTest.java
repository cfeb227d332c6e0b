package com.belvaren.massistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.massistant.CaptchaDialog;
import com.belvaren.massistant.CaptchaListener;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.NotepadTest;
import com.belvaren.massistant.Main;
import com.belvaren.massistant.Notepad;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RunningService;
import com.belvaren.massistant.content.ContentItem;
import com.belvaren.massistant.content.ContentType;
import com.belvaren.massistant.push.BasePush;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.service.social.SocialPreferences;
import com.belvaren.vk.VkApi;
import com.belvaren.vk.VkException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The "sn" module: sign-in through the stand-ins, stored profiles, personal data, wall posts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityTest.Places.class)
public class SocialNetworksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MAssistantService service;
    private SocialNetworkService sn;
    private ErrorService errors;

    @Before
    public void start() throws Exception {
        service = RunningService.start();
        sn = (SocialNetworkService) service.findService("sn");
        errors = service.getErrorService();
        // the main screen is up (Main registers itself with the service)
        service.setActivity(Robolectric.buildActivity(Main.class).get());
    }

    @Test
    public void signInToEachNetworkIsCancelledAndTakesTheErrorBranch() throws Exception {
        String[] buttons = {"ВКонтакте", "Facebook", "Одноклассники", "Twitter", "Renren"};
        for (String button : buttons) {
            RunningService.Dialog dialog = new RunningService.Dialog(service, "notebook_sn").start(null);
            dialog.getMachine().triggerEvent(button);
            waitFor(dialog, "ОШИБКА");
        }
        assertEquals(Boolean.FALSE, sn.invoke(null, "profileExists", null));
        assertTrue(((List) sn.getProperty("list")).isEmpty());
    }

    @Test
    public void snErrorIsRemindedAndStaysAfterACancelledSignIn() throws Exception {
        // a Renren profile stored by an earlier sign-in, whose session the SDK no longer has
        SocialPreferences prefs = SocialPreferences.getInstance(service);
        prefs.putValue("renrenSessionKey", "key");
        prefs.putValue("renrenName", "Ли");
        assertNull(sn.getNetwork("renren").getEvents());
        assertTrue(errors.hasSnErrors());
        assertEquals("rrlogin", errors.getProperty("sn.last"));
        // the errors module's push reminds with a notification that opens sn_errors_push
        ((BasePush) errors.getTasks().get(0)).refresh();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(Shadows.shadowOf(notifications).getNotification(R.raw.sn_errors_push));

        RunningService.Dialog dialog = new RunningService.Dialog(service, "sn_errors_push").start(null);
        waitFor(dialog, "RENREN");
        dialog.getMachine().triggerEvent("Войти");
        waitFor(dialog, "НЕВЫШЛО");
        assertTrue(errors.hasSnErrors());
    }

    @Test
    public void storedProfileIsListedInNotepadAndRemovedThere() throws Exception {
        storeVkProfile();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MAssistantService.class), service.onBind(null));
        Notepad notepad = Robolectric.buildActivity(Notepad.class).setup().get();
        ShadowLooper.idleMainLooper();
        View row = NotepadTest.row(notepad, "ВКонтакте");
        assertEquals("Анна", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertEquals("42", sn.getProperty("vkontakte.uid"));

        row.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 1500 && NotepadTest.row(notepad, "ВКонтакте") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNull(NotepadTest.row(notepad, "ВКонтакте"));
        assertTrue(((List) sn.getProperty("list")).isEmpty());
        assertEquals(Boolean.FALSE, sn.getProperty("vkontakte.profileExists"));
    }

    @Test
    public void personalDataFillsNameGenderAndBirthdayFromTheProfile() throws Exception {
        storeVkProfile();
        // after a sign-in, as the program's dialog goes on
        waitFor(new RunningService.Dialog(service, "notebook_sn").start("ПОДКЛЮЧЕНО"), "ДАННЫЕ");
        AssistantSettings settings = AssistantSettings.getInstance(context);
        assertEquals("Анна", settings.getName());
        assertEquals("0", settings.getGender());
        assertEquals("631152000000", settings.getBirthday());
        assertEquals("Москва", settings.getCity());
        assertEquals("RU", settings.getCountryCode());
    }

    @Test
    public void wallPostIsCheckedAndCutToTheNetworksLimit() {
        storeVkProfile();
        StringBuilder text = new StringBuilder();
        while (text.length() < 300) {
            text.append("Звёзды советуют не спешить. ");
        }
        ShareService share = (ShareService) service.findService("share");
        share.invoke(null, "saveSource", new ContentItem("Гороскоп", text.toString(), null, "oracle", ContentType.TEXT));
        ContentItem post = (ContentItem) share.getProperty("content");

        assertEquals(Boolean.FALSE, sn.invoke(null, "vkontakte.checkLength", post));
        assertEquals(Boolean.TRUE, sn.invoke(null, "vkontakte.cutForWall", post));
        assertEquals(280, post.getText().length());
        assertTrue(post.getText().endsWith("..."));
        assertEquals(Boolean.TRUE, sn.invoke(null, "vkontakte.checkLength", post));
        // Twitter's shorter limit ends in its own postfix
        assertEquals(Boolean.TRUE, sn.invoke(null, "twitter.cutForWall", post));
        assertEquals(140, post.getText().length());
        assertTrue(post.getText().endsWith(context.getString(R.string.twitter_large_post_message_postfix)));

        // VK can't be reached: the post fails and asks to sign in again
        assertEquals(Boolean.FALSE, sn.invoke(null, "vkontakte.postOnWall", post));
        assertEquals("vklogin", errors.getLastCode());
    }

    @Test
    public void theCaptchaImageSentAfterTheDialogIsUpIsShown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(130, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        CountDownLatch shown = new CountDownLatch(1);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // the image server answers once the dialog is up (within 5 s, else with 404)
        images.createContext("/captcha", exchange -> {
            try {
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(shown.await(5, TimeUnit.SECONDS) ? 200 : 404, png.size());
                exchange.getResponseBody().write(png.toByteArray());
            } catch (InterruptedException e) {
            }
            exchange.close();
        });
        images.start();
        CaptchaDialog dialog = new CaptchaDialog(Robolectric.buildActivity(Activity.class).setup().get(), new VkApi("1"),
                "wall.post", new Bundle(), "http://127.0.0.1:" + images.getAddress().getPort() + "/captcha", "1", null);
        dialog.show();
        shown.countDown();
        ImageView image = (ImageView) dialog.findViewById(R.id.captcha_image);
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        images.stop(0);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void theCaptchaAnswerSentAfterTheAcceptIsPressedIsTakenAndTheDialogCloses() throws Exception {
        CountDownLatch pressed = new CountDownLatch(1);
        // VK answers the repeated call once accept has been pressed (within 5 s, else not at all)
        VkApi vk = new VkApi("1") {
            @Override
            public String callMethod(String method, Bundle params) throws VkException {
                try {
                    if (pressed.await(5, TimeUnit.SECONDS)) {
                        return "{\"response\":{\"post_id\":1}}";
                    }
                } catch (InterruptedException e) {
                }
                throw new VkException("no answer");
            }
        };
        boolean[] solved = new boolean[1];
        CaptchaDialog dialog = new CaptchaDialog(Robolectric.buildActivity(Activity.class).setup().get(), vk, "wall.post",
                new Bundle(), "", "1", new CaptchaListener() {
                    public void onCancel() {
                    }

                    public void onSuccess() {
                        solved[0] = true;
                    }
                });
        dialog.show();
        dialog.findViewById(R.id.captcha_accept_button).performClick();
        pressed.countDown();
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(solved[0]);
        assertFalse(dialog.isShowing());
    }

    /** What a VK sign-in stores (LoginCallback, LoginThread). */
    private void storeVkProfile() {
        SocialPreferences prefs = SocialPreferences.getInstance(service);
        prefs.putValue("vkUserId", "42");
        prefs.putValue("vkAccessToken", "token");
        prefs.putValue("vkName", "Анна");
        prefs.putValue("vkGender", "0");
        prefs.putValue("vkBirthday", "631152000000");
        prefs.putValue("vkCity", "Москва");
    }

    /** Runs the main thread's queue while the dialog's commands run on their own threads. */
    private static void waitFor(RunningService.Dialog dialog, String state) throws InterruptedException {
        for (int i = 0; i < 1500 && !state.equals(dialog.state()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(state, dialog.state());
    }
}
