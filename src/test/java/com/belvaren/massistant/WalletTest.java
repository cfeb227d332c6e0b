package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvaren.massistant.account.wallet.PaymentHistoryActivity;
import com.belvaren.massistant.account.wallet.RefillAccountlActivity;
import com.belvaren.massistant.account.wallet.WalletActivity;

import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.sdk.monetization.DonateDataService;
import com.belvaren.sdk.monetization.billing.DonateDatabase;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ApiServer;

/** The wallet ("wallet" dialog and module): balance, history, refill through the payment SDK. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalletTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void a_theBalanceAndHistoryComeFromTheServer() throws Exception {
        File state = new File(app.getCacheDir(), "server.json");
        Files.write(state.toPath(), ("{\"nextUid\":2,\"accounts\":{\"1\":{\"profile\":{},\"devices\":[\"test\"],\"balance\":70,"
                + "\"history\":[{\"id\":1,\"type\":\"income\",\"desc\":\"100 кр.\",\"amount\":100,\"ts\":\"2026-03-01T10:00:00.000\"},"
                + "{\"id\":2,\"type\":\"outcome\",\"desc\":\"Вера\",\"amount\":30,\"ts\":\"2026-03-02T10:00:00.000\"}]}}}").getBytes("UTF-8"));
        server = new ApiServer(state).start();
        RunningService.Dialog wallet = wallet();
        assertEquals("На вашем счёте 70 кр.", wallet.text());
        String history = wallet.press("История платежей").text();
        assertTrue(history, history.contains("  100 кр.  + 100 кр."));
        assertTrue(history, history.contains("  Вера  30 кр."));

        // the wallet screen, as Main's wallet subject opens it; its history row opens the history
        WalletActivity screen = Robolectric.buildActivity(WalletActivity.class,
                new Intent(app, WalletActivity.class).putExtra("launched_from_main", true)).setup().get();
        waitFor(() -> texts(screen).contains("70 кр."));
        click(screen, "История платежей");
        PaymentHistoryActivity list = Robolectric.buildActivity(PaymentHistoryActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(list).contains("Вера"));
        assertTrue(texts(list), texts(list).contains("+ 100 кр.") && texts(list).contains("   30 кр."));
    }

    @Test
    public void b_aRefillByEachMethodEndsUnpaidAndTheBalanceStays() throws Exception {
        server = new ApiServer(null).start();
        server.billing.addCard(1, "100 кр.", 100, "coins_100", 15000, 299);
        server.billing.addCard(2, "500 кр.", 500, "coins_500", 0, 0);
        RunningService.Dialog wallet = wallet();
        assertEquals("На вашем счёте 0 кр.", wallet.text());
        // the methods the card allows
        assertEquals(labels("Оплата через Google Play", "Другая сумма"), answers(wallet.press("Пополнить").press("500 кр.")));
        wallet.press("Другая сумма").press("100 кр.");
        assertEquals(labels("Оплата через Google Play", "Оплата через PayPal", "Оплата с мобильного счёта", "Другая сумма"),
                answers(wallet));
        // the market's page is left, PayPal's checkout is cancelled, the SMS can't be sent (no radio)
        assertEquals("NOT_PAID", serve(wallet, "Оплата через Google Play", true).state());
        assertEquals("NOT_PAID", serve(wallet.press("Попробовать ещё").press("100 кр."), "Оплата через PayPal", true).state());
        wallet.press("Попробовать ещё").press("100 кр.").press("Оплата с мобильного счёта");
        assertEquals("SMS_CONFIRM", wallet.state());
        assertTrue(wallet.text(), wallet.text().contains("Код: MA"));
        assertEquals("NOT_PAID", serve(wallet, "Отправить", true).state());
        assertEquals("cancelled", RunningService.field(service.findService("wallet"), "purchaseStatus").toString().toLowerCase());

        // the refill screen: the first card's methods, then the second card's, paid by Google: left unpaid
        RefillAccountlActivity screen = Robolectric.buildActivity(RefillAccountlActivity.class).setup().get();
        waitFor(() -> texts(screen).contains("PayPal"));
        assertTrue(texts(screen), texts(screen).contains("100 кр.") && texts(screen).contains("SMS"));
        click(screen, "100 кр.");
        AlertDialog cards = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(cards).clickOnItem(1);
        cards.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(screen), texts(screen).contains("500 кр.") && texts(screen).contains("Google Play") && !texts(screen).contains("PayPal"));
        click(screen, "Google Play");
        serve(() -> !ShadowDialog.getLatestDialog().isShowing(), true);
        // no payment error shown after the progress, and the screen stays open (not paid)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && !screen.isFinishing());
        assertEquals("На вашем счёте 0 кр.", new RunningService.Dialog(service, "wallet").start(null).text());
    }

    @Test
    public void c_withoutCardsTheNoCardsAnswerShows() throws Exception {
        server = new ApiServer(null).start();
        RunningService.Dialog wallet = wallet();
        RefillAccountlActivity screen = Robolectric.buildActivity(RefillAccountlActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Нет доступных карт пополнения.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("NO_CARDS", wallet.press("Пополнить").state());
    }

    @Test
    public void d_buyingTheNerdSkillWithTooSmallABalanceGivesTheNoMoneyAnswer() throws Exception {
        server = new ApiServer(null).start();
        server.products.addSkill(21, "nerd", "Умник", 50);
        wallet();
        RunningService.Dialog nerd = new RunningService.Dialog(service, "paid_services_nerd").start(null);
        assertEquals("Навык «Умник» отвечает на трудные вопросы. Он стоит 50 кр. Купить?", nerd.text());
        assertEquals("NO_MONEY", nerd.press("Купить").state());
        assertEquals(false, service.findService("nerdservice").getProperty("available"));
    }

    @Test
    public void e_aPaidRefillIsConfirmedAndTheFirstPaymentAnnouncedOnce() throws Exception {
        server = new ApiServer(null).start();
        server.billing.addCard(1, "100 кр.", 100, null, 15000, 0);
        RunningService.Dialog wallet = wallet();
        server.billing.setPaid(true);
        serve(wallet.press("Пополнить").press("100 кр.").press("Оплата с мобильного счёта"), "Отправить", false);
        assertEquals("Счёт пополнен! Теперь на нём 100 кр.", wallet.text());
        // the SDK is done with the first SMS before the second is sent
        waitFor(() -> DonateDataService.smsStore.getEntryIds().isEmpty());
        wallet = new RunningService.Dialog(service, "wallet").start(null);
        serve(wallet.press("Пополнить").press("100 кр.").press("Оплата с мобильного счёта"), "Отправить", false);
        assertEquals("Счёт пополнен! Теперь на нём 200 кр.", wallet.text());
        int announced = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            announced += "com.belvaren.massistant.service.ProfileService.FIRST_PAYMENT_INTENT_ACTION".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, announced);
    }

    @Test
    public void f_theDialogsPayPalPaymentEndsAfterTheRefillScreenWasOpened() throws Exception {
        server = new ApiServer(null).start();
        server.billing.addCard(1, "100 кр.", 100, null, 15000, 299);
        RunningService.Dialog wallet = wallet();
        RefillAccountlActivity screen = Robolectric.buildActivity(RefillAccountlActivity.class).setup().get();
        waitFor(() -> texts(screen).contains("PayPal"));
        assertEquals("NOT_PAID", serve(wallet.press("Пополнить").press("100 кр."), "Оплата через PayPal", true).state());
    }

    @Test
    public void g_aHistoryTheServerDoesNotGiveIsReportedAsNotLoaded() throws Exception {
        server = new ApiServer(null).start();
        wallet();
        // the server can no longer be reached
        server.stop();
        Robolectric.buildActivity(PaymentHistoryActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Не удалось загрузить историю платежей", ShadowToast.getTextOfLatestToast());
    }

    private MAssistantService service;

    /** The app started as Android starts it, signed in to the server; the wallet dialog begun. */
    private RunningService.Dialog wallet() throws Exception {
        app.getSharedPreferences("monetization", 0).edit().putString("server_url", server.billing.getSdkUrl()).commit();
        // a new process: the wallet's and the SDK's singletons made again
        for (String name : new String[] {"com.belvaren.massistant.account.billing.payment.RefillManager",
                "com.belvaren.massistant.account.payment.PaymentRequestFactory", "com.belvaren.sdk.monetization.BillingService"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && !java.util.Collection.class.isAssignableFrom(field.getType()) && !Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // the device is on wifi (each network named, as Android names them)
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        service = RunningService.start();
        RunningService.logIn(app, server);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MAssistantService.class), service.onBind(null));
        // the SDK has fetched the methods and tariffs its server offers
        waitFor(() -> {
            DonateDatabase database = new DonateDatabase(app);
            try {
                return database.hasPaymentMethod("PAYPAL");
            } finally {
                database.close2();
            }
        });
        return new RunningService.Dialog(service, "wallet").start(null);
    }

    /**
     * Presses the answer while serving what the host does meanwhile: the looper, the services
     * started, and (noRadio) the report that an SMS could not be sent.
     */
    private RunningService.Dialog serve(RunningService.Dialog dialog, String answer, boolean noRadio) throws Exception {
        final int key = ((ActionLabel) find(dialog, answer)).getIndex();
        final RunningService.Dialog d = dialog;
        Thread step = dialog.startThread(() -> d.getMachine().goToTransition(key, null));
        serve(() -> !step.isAlive(), noRadio);
        return dialog;
    }

    /** Serves what the host does until the payment has ended. */
    private void serve(Callable<Boolean> ended, boolean noRadio) throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        long end = System.currentTimeMillis() + 30000;
        while (!ended.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.belvaren.sdk")) {
                    Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                            .create().startCommand(0, 1);
                }
            }
            if (noRadio && sms.getLastSentTextMessageParams() != null) {
                app.sendOrderedBroadcast(shadowOf(sms.getLastSentTextMessageParams().getSentIntent()).getSavedIntent(), null, null,
                        null, SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
            }
            Thread.sleep(20);
        }
        assertTrue("the payment did not end; SMS " + sms.getLastSentTextMessageParams() + " " + DonateDataService.smsStore.getEntryIds(),
                ended.call());
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the screen's list rows. */
    private static String texts(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.append(row instanceof TextView ? ((TextView) row).getText() + "\n" : "");
            for (int id : new int[] {R.id.title, R.id.caption}) {
                texts.append(row.findViewById(id) instanceof TextView ? ((TextView) row.findViewById(id)).getText() + "\n" : "");
            }
        }
        return texts.toString();
    }

    /** Chooses the list row with that title. */
    private static void click(Activity screen, String title) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.title) instanceof TextView && title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(screen));
    }

    private static Object find(RunningService.Dialog dialog, String answer) throws Exception {
        for (Object label : ((ScriptStep) RunningService.field(dialog, "shown")).getParams().values()) {
            if (answer.equals(((ActionLabel) label).getLabel())) {
                return label;
            }
        }
        throw new AssertionError("no answer " + answer + " in " + dialog.state());
    }

    private static List<String> answers(RunningService.Dialog dialog) throws Exception {
        List<String> answers = new ArrayList<String>();
        for (Iterator it = ((ScriptStep) RunningService.field(dialog, "shown")).getParams().values().iterator(); it.hasNext(); ) {
            answers.add(((ActionLabel) it.next()).getLabel());
        }
        java.util.Collections.sort(answers);
        return answers;
    }

    private static List<String> labels(String... labels) {
        List<String> list = new ArrayList<String>(java.util.Arrays.asList(labels));
        java.util.Collections.sort(list);
        return list;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }
}
