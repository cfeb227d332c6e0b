/*
 * Puts the notification ids into a CONFIRM_NOTIFICATIONS bundle, sends it through BillingService,
 * reads the response code and returns the response's REQUEST_ID.
 */
package com.belvaren.sdk.monetization;

import android.os.Bundle;
import android.os.RemoteException;

import com.belvaren.sdk.monetization.googleinapp.RequestIdHolder;

// This class encapsulates the payload data to be sent in a CONFIRM_NOTIFICATIONS request to the billing service.
final class ConfirmNotificationsRequest extends BillingRequest {
    private String[] notifyIds;
    private BillingService service3;

    public ConfirmNotificationsRequest(BillingService service, int id, String[] notifyIds) {
        super(service, id);
        service3 = service;
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long runRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.requestBundle(request);
        checkResponseCode(response);
        // If the response has no REQUEST_ID entry, the RequestIdHolder id is returned instead;
        // execute registers the id only if it is zero or more.
        return response.getLong("REQUEST_ID", RequestIdHolder.requestId);
    }
}
