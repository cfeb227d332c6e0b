package com.belvaren.sdk.monetization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the market's billing broadcasts to BillingService: a purchase notification becomes a
 * request for its purchase information; answers and purchase state changes go on as they are.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, BillingService.class);
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(intent.getAction())) {
            service.setAction("com.example.dungeons.GET_PURCHASE_INFORMATION");
            service.putExtra("notification_id", intent.getStringExtra("notification_id"));
        } else {
            service.setAction(intent.getAction());
            service.putExtras(intent);
        }
        context.startService(service);
    }
}
