package com.belvaren.sdk.monetization.sms;

import android.content.Context;
import android.content.Intent;

import com.belvaren.sdk.monetization.DonateDataService;
import com.belvaren.sdk.monetization.PaymentCallback;
import com.belvaren.sdk.monetization.PaymentParams;
import com.belvaren.sdk.monetization.billing.DonateDatabase;
import com.belvaren.sdk.monetization.error.MonetizationException;

import java.util.UUID;

/**
 * Pays by SMS: the message "prefix uuid metaInfo" goes to the tariff's service number through
 * DonateDataService, which then waits for its confirmation.
 */
public final class SmsRequestSender {
    private final Context context;
    private final PaymentCallback callback;

    public SmsRequestSender(Context context, PaymentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Returns the payment's uuid; throws when there is no tariff of that amount. */
    public String sendSms(Integer amount, String metaInfo) throws MonetizationException {
        PaymentParams tariff;
        DonateDatabase database = new DonateDatabase(context);
        try {
            tariff = database.getTariff(amount);
        } finally {
            database.close2();
        }
        if (tariff == null) {
            throw new MonetizationException("no SMS tariff of " + amount);
        }
        String uuid = UUID.randomUUID().toString();
        DonateDataService.purchaseListener = callback;
        Intent intent = new Intent("com.belvaren.sdk.monetization.SMS.SEND_COMMAND");
        intent.setClass(context, DonateDataService.class);
        intent.putExtra("phone", tariff.getUrl());
        intent.putExtra("body", tariff.getToken() + " " + uuid + " " + metaInfo);
        intent.putExtra("uuid", uuid);
        intent.putExtra("meta_info", metaInfo);
        context.startService(intent);
        return uuid;
    }

    public void unregisterListener(PaymentCallback listener) {
        if (DonateDataService.purchaseListener == listener) {
            DonateDataService.purchaseListener = null;
        }
    }
}
