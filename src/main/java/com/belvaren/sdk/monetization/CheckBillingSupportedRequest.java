/*
 * Sends a CHECK_BILLING_SUPPORTED bundle through BillingService and reads its RESPONSE_CODE. It
 * then returns the id held in RequestIdHolder, not one taken from the response.
 * BillingRequest.execute stores only non-negative ids in requestsById, so whether this request is
 * tracked depends on that holder's value.
 */
package com.belvaren.sdk.monetization;

import android.os.Bundle;
import android.os.RemoteException;

import com.belvaren.sdk.monetization.googleinapp.PurchaseObserver;
import com.belvaren.sdk.monetization.googleinapp.RequestIdHolder;
import com.belvaren.sdk.monetization.googleinapp.ResponseCode;

//  Wrapper class that checks if in-app billing is supported.
final class CheckBillingSupportedRequest extends BillingRequest {
    private BillingService service2;

    // Always uses the request id -1.
    public CheckBillingSupportedRequest(BillingService service) {
        // -1 becomes this request's own id, which is separate from the value runRequest returns.
        super(service, -1);
        this.service2 =service;
    }

    @Override
    protected final long runRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        ResponseCode code = ResponseCode.fromOrdinal(BillingService.requestBundle(request).getInt("RESPONSE_CODE"));
        String message = "CheckBillingSupported response code: " + code;

        if(code == ResponseCode.RESULT_OK){};
        if (BillingService.purchaseListener != null) {
            PurchaseObserver observer = BillingService.purchaseListener;
        }
        return RequestIdHolder.requestId;
    }
}
