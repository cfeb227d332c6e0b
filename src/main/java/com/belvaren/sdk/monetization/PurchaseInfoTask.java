package com.belvaren.sdk.monetization;

import android.os.Bundle;
import android.os.RemoteException;

import com.belvaren.sdk.monetization.googleinapp.PurchaseParser;
import com.belvaren.sdk.monetization.googleinapp.RequestIdHolder;

import java.security.SecureRandom;

// Asks the market for the purchase data of the notifications; the nonce comes back signed in it.
final class PurchaseInfoTask extends BillingRequest {
    private static final SecureRandom random = new SecureRandom();
    private final String[] notifyIds;

    public PurchaseInfoTask(BillingService service, int id, String[] notifyIds) {
        super(service, id);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long runRequest() throws RemoteException {
        long nonce = random.nextLong();
        PurchaseParser.addNonce(nonce);
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.requestBundle(request);
        checkResponseCode(response);
        return response.getLong("REQUEST_ID", RequestIdHolder.requestId);
    }
}
