package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stands in for the market app's billing service (bound with the action
 * com.android.vending.billing.MarketBillingService.BIND): billing is supported, but no purchase
 * is ever made. A purchase request gets a request id and a buy page to show, and a moment later
 * the answer RESULT_USER_CANCELED is broadcast to the app, as the market does when the user leaves
 * the page.
 */
public class MarketBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private long nextRequestId = 1;

    private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", RESULT_OK);
            if (!"CHECK_BILLING_SUPPORTED".equals(request.getString("BILLING_REQUEST"))) {
                long id = requestId();
                response.putLong("REQUEST_ID", id);
                if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
                    response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(MarketBillingService.this, 0,
                            new Intent("com.android.vending.billing.BUY_PAGE"), 0));
                    leavePage(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(request.getString("PACKAGE_NAME"))
                            .putExtra("request_id", id).putExtra("response_code", RESULT_USER_CANCELED));
                }
            }
            return response;
        }
    };

    /** The user leaves the buy page a moment after it opens: the answer goes to the app. */
    private void leavePage(final Intent answer) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                sendBroadcast(answer);
            }
        }.start();
    }

    private synchronized long requestId() {
        return nextRequestId++;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
