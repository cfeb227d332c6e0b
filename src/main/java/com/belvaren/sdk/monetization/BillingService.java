package com.belvaren.sdk.monetization;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.belvaren.sdk.monetization.googleinapp.PurchaseObserver;
import com.belvaren.sdk.monetization.googleinapp.PurchaseParser;
import com.belvaren.sdk.monetization.googleinapp.ResponseCode;
import com.belvaren.sdk.monetization.paypal.PayPalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {
    static LinkedList pendingQueue = new LinkedList();
    static HashMap requestsById = new HashMap();
    static IMarketBillingService marketService;
    static PurchaseObserver purchaseListener = null;
    private static int[] purchaseStateIndexes = null;

    private static int[] getPurchaseStateIndexes() {
        int[] purchaseStateIndexes = BillingService.purchaseStateIndexes;

        if (purchaseStateIndexes == null) {
            purchaseStateIndexes = new int[com.belvaren.sdk.monetization.googleinapp.PurchaseState.values().length];

            try {
                purchaseStateIndexes[com.belvaren.sdk.monetization.googleinapp.PurchaseState.CANCELED.ordinal()] = 2;
            } catch (NoSuchFieldError ex) {
            }

            try {
                purchaseStateIndexes[com.belvaren.sdk.monetization.googleinapp.PurchaseState.PURCHASED.ordinal()] = 1;
            } catch (NoSuchFieldError ex) {
            }

            try {
                purchaseStateIndexes[com.belvaren.sdk.monetization.googleinapp.PurchaseState.REFUNDED.ordinal()] = 3;
            } catch (NoSuchFieldError ex) {
            }

            try {
                purchaseStateIndexes[com.belvaren.sdk.monetization.googleinapp.PurchaseState.USER_CANCELLED.ordinal()] = 4;
            } catch (NoSuchFieldError ex) {
            }

            BillingService.purchaseStateIndexes = purchaseStateIndexes;
        }

        return purchaseStateIndexes;
    }

    /**
     * remote method call to marketService.
     *
     * @param bundle bundle for request
     * @return result
     * @throws RemoteException exception
     */
    static Bundle requestBundle(final Bundle bundle) throws RemoteException {
        return marketService.sendBillingRequest(bundle);
    }

    @Override
    public void onStart(Intent intent, int intentId) {
        if (intent != null) {
            try {
                String action = intent.getAction();
                String rebuildName = "BillingService onStart action: " + action;
                if ("com.example.dungeons.CONFIRM_NOTIFICATION".equals(action)) {
                    String[] notifyIds = intent.getStringArrayExtra("notification_id");
                    confirmNotifications(intentId, notifyIds);

                } else if ("com.example.dungeons.GET_PURCHASE_INFORMATION".equals(action)) {
                    String notifyId = intent.getStringExtra("notification_id");
                    String[] notifyIds = {notifyId};
                    getPurchaseInformation(intentId, notifyIds);

                } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                    String signedData = intent.getStringExtra("inapp_signed_data");
                    String signature = intent.getStringExtra("inapp_signature");
                    handleSignedPurchases(intentId, signedData, signature);

                } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
                    long requestId = intent.getLongExtra("request_id", -1);
                    int responseCodeIndex = intent.getIntExtra("response_code",
                            ResponseCode.RESULT_ERROR.ordinal());
                    ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
                    BillingRequest request = (BillingRequest) requestsById.get(requestId);
                    if (request != null) {
                        String debugResultName = request.getClass().getSimpleName() + ": " + responseCode;
                        PurchaseRecord purchaseRecord = new PurchaseRecord();
                        purchaseRecord.method = PaymentMethod.GOOGLE_APP_IN;
                        if (responseCode.equals(ResponseCode.RESULT_USER_CANCELED)) {
                            purchaseRecord.state = PurchaseState.CANCELLED;
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseStateChanged(purchaseRecord);
                            }
                        } else if (responseCode.equals(ResponseCode.RESULT_ITEM_UNAVAILABLE)) {
                            purchaseRecord.state = PurchaseState.FAILED;
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseStateChanged(purchaseRecord);
                            }
                        } else if (responseCode.equals(ResponseCode.RESULT_SERVICE_UNAVAILABLE)) {
                            purchaseRecord.state = PurchaseState.FAILED;
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseStateChanged(purchaseRecord);
                            }
                        } else if (responseCode.equals(ResponseCode.RESULT_DEVELOPER_ERROR)) {
                            purchaseRecord.state = PurchaseState.FAILED;
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseStateChanged(purchaseRecord);
                            }
                        } else if (responseCode.equals(ResponseCode.RESULT_ERROR)) {
                            purchaseRecord.state = PurchaseState.FAILED;
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseStateChanged(purchaseRecord);
                            }
                        }
                    }
                    requestsById.remove(requestId);

                } else if ("com.belvaren.sdk.monetization.NOTIFIED_SDK_SERVER".equals(action)) {
                    boolean successful = intent.getBooleanExtra("successful", false);
                    String description = intent.getStringExtra("description");
                    PurchaseRecord info = (PurchaseRecord) intent.getSerializableExtra("info");
                    if (purchaseListener != null) {
                        purchaseListener.onConfirmationResult(successful, info);
                    }
                } else {

                    PayPalManager.handleEvent(getApplicationContext(), action, intent);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void getPurchaseInformation(int startId, String[] notificationIds) {
        new PurchaseInfoTask(this, startId, notificationIds).enqueue();
    }

    private void handleSignedPurchases(int startId, String signedData, String signature) {
        ArrayList records = PurchaseParser.parse(signedData, signature);
        if (records == null) {
            return;
        }

        ArrayList notifiedIds = new ArrayList();
        for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
            com.belvaren.sdk.monetization.googleinapp.PurchaseRecord purchaseRecord = (com.belvaren.sdk.monetization.googleinapp.PurchaseRecord) iterator.next();
            if (purchaseRecord.signedData != null)
                notifiedIds.add(purchaseRecord.signedData);
            if (purchaseListener != null) {
                PurchaseRecord record = new PurchaseRecord();
                record.currency = purchaseRecord.metaInfo;
                record.productId = purchaseRecord.transactionId;
                record.method = PaymentMethod.GOOGLE_APP_IN;
                record.orderId = purchaseRecord.orderId;
                record.state = getPaymentState(purchaseRecord.state);
                record.timestamp = purchaseRecord.purchaseTime;
                record.description = signature;
                record.price = signedData;
                purchaseListener.onPurchaseStateChanged(record);
            }
        }

        if (!notifiedIds.isEmpty()) {
            String[] ids = (String[]) notifiedIds.toArray(new String[notifiedIds.size()]);
            confirmNotifications(startId, ids);
        }
    }

    private PurchaseState getPaymentState(com.belvaren.sdk.monetization.googleinapp.PurchaseState purchaseState) {
        PurchaseState resultState = null;
        switch (getPurchaseStateIndexes()[purchaseState.ordinal()]) {
            case 1:
                resultState = PurchaseState.MONEY_CHARGED;
                break;
            case 2:
                resultState = PurchaseState.CANCELLED;
                break;
            case 3:
                resultState = PurchaseState.REFUNDED;
                break;
            default:
                String debugName = "getPaymentState: undefined purchaseState: " + purchaseState;
                break;
        }

        return resultState;
    }

    private boolean confirmNotifications(int startId, String[] notificationIds) {
        return new ConfirmNotificationsRequest(this, startId, notificationIds).enqueue();
    }

    final boolean bindToMarketService() {
        boolean result = true;
        try {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            intent.setPackage("com.android.vending");
            result = bindService(intent, this, 1);
        } catch (SecurityException ex) {
            String debugName = "Security exception: " + ex;
            result = false;
        }
        return result;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        marketService = IMarketBillingService.Stub.asInterface(service);
        int maxStartId = -1;
        do {
            BillingRequest request = (BillingRequest) pendingQueue.peek();
            if (request == null) {
                break;
            }

            boolean success = request.execute();
            if (!success) {
                // rebind and leave the remaining requests queued
                bindToMarketService();
                return;
            } else {
                pendingQueue.remove();
                if (maxStartId < request.getRequestId()) {
                    maxStartId = request.getRequestId();
                }
            }
        } while (true);
        if (maxStartId >= 0) {
            String debugName = "stopping service, startId: " + maxStartId;
            stopSelf(maxStartId);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        marketService = null;
    }

    public final boolean restorePurchases() {
        return new CheckBillingSupportedRequest(this).enqueue();
    }

    public final boolean requestPurchase(String productId, String developerPayload) {
        return new PurchaseRequest(this, productId, developerPayload).enqueue();
    }

    public static void setPurchaseListener(PurchaseObserver listener) {
        purchaseListener = listener;
    }

    public final void disconnect() {
        purchaseListener = null;
        try {
            unbindService(this);
        } catch (Exception ex) {
        }
    }

    public final void setBaseContext(Context base) {
        attachBaseContext(base);
    }
}
