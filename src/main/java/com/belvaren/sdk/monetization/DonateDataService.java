package com.belvaren.sdk.monetization;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.belvaren.sdk.monetization.billing.DonateDatabase;
import com.belvaren.sdk.monetization.billing.TransactionLog;
import com.belvaren.sdk.monetization.error.MonetizationException;
import com.belvaren.sdk.monetization.sms.SmsStateStore;

import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateDataService extends Service {
    public static PaymentCallback purchaseListener;
    public static SmsStateStore smsStore = new SmsStateStore();
    static boolean confirmationEnabled = false;
    static final Object lock = new Object();
    TransactionLog statusLogger;
    private final ServiceBinder binder = new ServiceBinder();
    private MonetizationHelper deviceInfo;

    static {
        new Object();
    }

    @Override
    public IBinder onBind(Intent intent) {
        deviceInfo = new MonetizationHelper(getApplicationContext());
        statusLogger = new TransactionLog(getApplicationContext());
        return binder;
    }

    @Override
    public void onStart(Intent intent, int intentId) {
        if (intent != null) {
            deviceInfo = new MonetizationHelper(getApplicationContext());
            statusLogger = new TransactionLog(getApplicationContext());
            confirmationEnabled = deviceInfo.isServerNotificationForbidden();
            try {
                String action = intent.getAction();
                String debugName = "DonateDataService action: " + action;
                if ("com.belvaren.sdk.monetization.SMS.ANSWER".equals(action)) {
                        String message = intent.getStringExtra("message");
                        String[] splittedMessage = null;
                        String guid = null;
                        if (message != null) {
                            splittedMessage = message.split(" ");
                            if (splittedMessage.length >= 2 && splittedMessage[0].equals("ok")) {
                                if (smsStore.containsEntry(splittedMessage[1])) {
                                    guid = splittedMessage[1];
                                }
                            }
                        }

                        String smsText = smsStore.getPayload(guid);
                        boolean result = smsStore.markAnswered(guid);

                        String foo = "MONEY_CHARGED: onReceive sms: " + message + ", guid=" + guid;
                        final boolean guidExist = smsStore.containsEntry(guid);
                        String debugInfo = "MONEY_CHARGED: onReceive sms: " + message + "; guid exist=" + guidExist + ", has purchaseListener=" + (purchaseListener != null ? "yes" : "no");
                        statusLogger.logEventFor(PaymentMethod.SMS.toString(), guid, debugInfo, false);
                        if (guidExist && purchaseListener != null) {
                            purchaseListener.onPaymentResult(PaymentMethod.SMS, PurchaseState.MONEY_CHARGED);
                        }
                }

                if ("com.belvaren.sdk.monetization.SMS.SEND_COMMAND".equals(action)) {
                    ContentValues smsInfo = new ContentValues();
                    smsInfo.put("phone", intent.getStringExtra("phone"));
                    smsInfo.put("body", intent.getStringExtra("body"));
                    smsInfo.put("uuid", intent.getStringExtra("uuid"));
                    smsInfo.put("meta_info", intent.getStringExtra("meta_info"));

                    Thread smsWorker = new DonateWorker(this, smsInfo, purchaseListener);
                    smsWorker.start();
                } else if ("com.belvaren.sdk.monetization.SMS.RECEIVING_INFO".equals(action)
                        || "com.belvaren.sdk.monetization.SMS.CONFIRM_EVENT".equals(action)) {
                    PurchaseSummary summary = (PurchaseSummary) intent.getSerializableExtra("info");
                    if (purchaseListener != null) {
                        purchaseListener.onPaymentResult(summary.method, summary.state);
                    }
                    if (confirmationEnabled && summary.state.equals(PurchaseState.MONEY_CHARGED) && purchaseListener != null) {
                        purchaseListener.onPaymentResult(summary.method, PurchaseState.PURCHASE_CONFIRMED);
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    private int processingCount;

    // Sends one SMS payment and waits for its outcome.
    final void incrProcessingCount(Object smsInfo, PaymentCallback paymentCallback) {
        processingCount++;
        sendSms(this, smsInfo, paymentCallback);
        pollSmsStatuses(this);
    }

    final void decrProcessingCount() {
        if (--processingCount <= 0) {
            stopSelf();
        }
    }

    static void sendSms(DonateDataService service, Object smsInfo, PaymentCallback paymentCallback) {
        ContentValues values = (ContentValues) smsInfo;
        String phone = values.getAsString("phone");
        String body = values.getAsString("body");
        String uuid = values.getAsString("uuid");
        String metaInfo = values.getAsString("meta_info");
        Intent sentIntent = new Intent("com.belvaren.sdk.monetization.SMS_SENT_ACTION");
        sentIntent.putExtra("sms_uuid", uuid);
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(service, 0, sentIntent, 0);
        Intent deliverIntent = new Intent("com.belvaren.sdk.monetization.SMS_DELIVER");
        deliverIntent.putExtra("sms_uuid", uuid);
        PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(service, 0, deliverIntent, 0);
        SmsManager.getDefault().sendTextMessage(phone, null, body, sentPendingIntent, deliverPendingIntent);
        String debugName = "Statuses:  add new " + uuid;
        smsStore.addEntry(uuid, metaInfo);
        service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), uuid, " send sms ", false);
        service.registerReceiver(new DonateDataService$SmsSendReceiver(service, paymentCallback),
                new IntentFilter("com.belvaren.sdk.monetization.SMS_SENT_ACTION"));
        service.registerReceiver(new DonateDataService$SmsDeliverReceiver(service, uuid, paymentCallback),
                new IntentFilter("com.belvaren.sdk.monetization.SMS_DELIVER"));
        DonateDatabase database = new DonateDatabase(service.getApplicationContext());
        try {
            database.insertSmsLog(uuid, metaInfo, null);
        } finally {
            database.close2();
        }
    }

    // Polls pending SMS payments every 5 seconds, 25 times at most, until none are left
    static void pollSmsStatuses(DonateDataService service) {
        for (int attempt = 0; attempt <= 24; attempt++) {
            Set entryIds = smsStore.getEntryIds();
            if (entryIds == null || entryIds.size() == 0) {
                break;
            }
            for (String uuid : (Set<String>) entryIds) {
                if (smsStore.containsEntry(uuid)) {
                    boolean handled;
                    if (smsStore.isAnswered(uuid) && smsStore.isHttpConfirmed(uuid)) {
                        service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), uuid,
                                "Statuses:  http-yes,answer_sms-yes  delete from tray. Success", false);
                        smsStore.removeEntry(uuid);
                        handled = true;
                    } else {
                        long deadline = smsStore.getDeadline(uuid).getTime();
                        if (new Date().getTime() > deadline) {
                            service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), uuid,
                                    "Statuses:  waited time is over", false);
                            PurchaseSummary summary = new PurchaseSummary();
                            summary.method = PaymentMethod.SMS;
                            summary.orderId = uuid;
                            summary.productId = smsStore.getPayload(uuid);
                            Intent intent = new Intent("com.belvaren.sdk.monetization.SMS.CONFIRM_EVENT");
                            intent.setClass(service.getApplicationContext(), DonateDataService.class);
                            if (!smsStore.isHttpConfirmed(uuid) && smsStore.isAnswered(uuid)) {
                                service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), uuid,
                                        "Statuses:  http-no, answer_sms-yes", false);
                                summary.state = PurchaseState.UNABLE_TO_RECEIVE_CONFIRM;
                                summary.productId = smsStore.getPayload(uuid);
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                smsStore.removeEntry(uuid);
                                handled = true;
                            } else if (smsStore.isHttpConfirmed(uuid) && !smsStore.isAnswered(uuid)) {
                                service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), uuid,
                                        "Statuses:  http-yes, answer_sms-no", false);
                                summary.state = PurchaseState.MONEY_CHARGED;
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                smsStore.removeEntry(uuid);
                                handled = true;
                            } else if (!smsStore.isHttpConfirmed(uuid) && !smsStore.isAnswered(uuid)
                                    && smsStore.isDelivered(uuid)) {
                                service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), uuid,
                                        "Statuses:  http-no, answer_sms-no, deliver-yes", false);
                                summary.state = PurchaseState.MONEY_CHARGED;
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                summary.state = PurchaseState.UNABLE_TO_RECEIVE_CONFIRM;
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                smsStore.removeEntry(uuid);
                                handled = true;
                            } else if (!smsStore.isHttpConfirmed(uuid) && !smsStore.isAnswered(uuid)
                                    && !smsStore.isDelivered(uuid)) {
                                service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), uuid,
                                        "Statuses:  http-no, answer_sms-no, deliver-no", false);
                                summary.state = PurchaseState.CANCELLED;
                                intent.putExtra("info", summary);
                                service.startService(intent);
                                smsStore.removeEntry(uuid);
                                handled = true;
                            } else {
                                handled = false;
                            }
                        } else {
                            handled = false;
                        }
                    }
                    if (!handled && !smsStore.isHttpConfirmed(uuid) && service.isConfirmedByHttp(uuid)) {
                        service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), uuid,
                                " sms confirmed by http ", false);
                        smsStore.markHttpConfirmed(uuid);
                        String payload = smsStore.getPayload(uuid);
                        PurchaseSummary confirmed = new PurchaseSummary();
                        confirmed.method = PaymentMethod.SMS;
                        confirmed.state = PurchaseState.PURCHASE_CONFIRMED;
                        confirmed.orderId = uuid;
                        confirmed.productId = payload;
                        Intent intent = new Intent("com.belvaren.sdk.monetization.SMS.CONFIRM_EVENT");
                        intent.setClass(service.getApplicationContext(), DonateDataService.class);
                        intent.putExtra("info", confirmed);
                        service.startService(intent);
                        DonateDatabase database = new DonateDatabase(service.getApplicationContext());
                        try {
                            database.markSmsConfirmed(uuid);
                        } finally {
                            database.close2();
                        }
                    }
                }
            }
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
            }
        }
    }

    final boolean isConfirmedByHttp(String guid) {
        String url = deviceInfo.getServerUrl() + "/api1/billing/get_payment_status?event_id=" + guid;
        url += "&MNC=" + deviceInfo.getMnc();
        url += "&MCC=" + deviceInfo.getMcc();
        url += "&imei=" + deviceInfo.getDeviceId2();
        String response;
        String result = "";

        try {
            response = MonetizationHelper.httpGet(url);
        } catch (MonetizationException e) {
            String debugName = "Donate Data Service: getSmsResultFromHttp error: " + e.toString();
            statusLogger.logEventFor(PaymentMethod.SMS.toString(), guid, debugName, true);
            return false;
        }

        try {
            JSONObject jso = new JSONObject(response);
            result = jso.getString("result").toString();
        } catch (JSONException e) {
            String debugName = "Donate Data Service: getSmsResultFromHttp get JSON object error: " + e.toString();
            statusLogger.logEventFor(PaymentMethod.SMS.toString(), guid, debugName, true);
        } catch (Exception e) {
            String debugName = "Donate Data Service: getSmsResultFromHttp get JSON object error: " + e.toString();
            statusLogger.logEventFor(PaymentMethod.SMS.toString(), guid, debugName, true);
        }

        boolean isConfirmed = false;
        if (result.toLowerCase().equals("confirmed")) {
            isConfirmed = true;
            statusLogger.logEventFor(PaymentMethod.SMS.toString(), guid, (" http: confirmed "), false);
        } else {
            String debugName = "received answer: " + result.toLowerCase();
            isConfirmed = false;
        }

        return isConfirmed;
    }
}
