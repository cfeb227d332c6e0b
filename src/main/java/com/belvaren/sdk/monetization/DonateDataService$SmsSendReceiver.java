package com.belvaren.sdk.monetization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class DonateDataService$SmsSendReceiver extends BroadcastReceiver {

    private PaymentCallback purchaseListener;
    private DonateDataService service;

    public DonateDataService$SmsSendReceiver(DonateDataService service, PaymentCallback paymentCallback) {
        this.service = service;
        purchaseListener = paymentCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean failSendingSms = false;
        String debugName = "SMS onReceive: " + getResultCode();

        String smsUuid = (String) intent.getSerializableExtra("sms_uuid");
        switch (getResultCode()) {
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            case SmsManager.RESULT_ERROR_NULL_PDU:
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                failSendingSms = true;
                break;
            default:
                break;
        }

        if (failSendingSms && DonateDataService.smsStore.containsEntry(smsUuid)) {
            service.statusLogger.logEventFor(PaymentMethod.SMS.toString(), smsUuid, "Statuses:  sms isn't sent", false);
            DonateDataService.smsStore.removeEntry(smsUuid);
            this.purchaseListener.onPaymentResult(PaymentMethod.SMS, PurchaseState.CANCELLED);
        }
    }
}
