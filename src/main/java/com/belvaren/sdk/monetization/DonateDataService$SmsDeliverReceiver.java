package com.belvaren.sdk.monetization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DonateDataService$SmsDeliverReceiver extends BroadcastReceiver {

    private PaymentCallback purchaseListener;
    private DonateDataService service;
    private String uuid;

    public DonateDataService$SmsDeliverReceiver(DonateDataService service, String uuid, PaymentCallback paymentCallback) {
        this.service = service;
        this.purchaseListener = paymentCallback;
        this.uuid = uuid;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String debugName = "SMS Deliver onReceive: " + getResultCode();

        String smsUuid = (String) intent.getSerializableExtra("sms_uuid");
        service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), smsUuid, " deliver receiver: sms delivered ", false);
        switch (getResultCode()) {
            case -1:
                String foo = "Delivered sms: " + uuid;
                DonateDataService.smsStore.markSent(smsUuid);
                service.unregisterReceiver(this);
                break;
            case 0:
                DonateDataService.smsStore.removeEntry(smsUuid);
                purchaseListener.onPaymentResult(PaymentMethod.SMS, PurchaseState.CANCELLED);
                break;
        }
    }
}
