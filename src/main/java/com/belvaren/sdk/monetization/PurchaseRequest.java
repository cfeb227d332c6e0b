/*
 * Sends a REQUEST_PURCHASE bundle with the item id and an optional developer payload through
 * BillingService. If the response carries a PURCHASE_INTENT, it is handed to the registered
 * purchase listener and the response's REQUEST_ID is returned. If there is no intent, no buy page
 * is shown and the RequestIdHolder id is returned instead.
 */
package com.belvaren.sdk.monetization;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.belvaren.sdk.monetization.googleinapp.RequestIdHolder;

//  Wrapper class that requests a purchase.
final class PurchaseRequest extends BillingRequest {
    private String developerPayload;
    private BillingService service4;
    private String itemId;

    public PurchaseRequest(BillingService service, String itemId, String developerPayload) {
        super(service, -1);
        
        service4 = service;
        this.itemId = itemId;
        this.developerPayload = developerPayload;
    }

    @Override
    protected final long runRequest() throws RemoteException {
        Bundle bundle = makeRequestBundle("REQUEST_PURCHASE");
        bundle.putString("ITEM_ID", itemId);
        // When the payload is null, the DEVELOPER_PAYLOAD key is left out entirely.
        if (developerPayload != null) {
            bundle.putString("DEVELOPER_PAYLOAD", developerPayload);
        }
        Bundle requestbundle = BillingService.requestBundle(bundle);
        PendingIntent pendingintent = (PendingIntent) requestbundle.getParcelable("PURCHASE_INTENT");
        if (pendingintent == null) {
            return RequestIdHolder.requestId;
        } else {
            // The REQUEST_ID is returned even when no listener is registered, so execute can still
            // record the request by that id.
            if (BillingService.purchaseListener != null) {
                BillingService.purchaseListener.handleBuyPageIntent(pendingintent);
            }
            return requestbundle.getLong("REQUEST_ID", RequestIdHolder.requestId);
        }
    }
}
