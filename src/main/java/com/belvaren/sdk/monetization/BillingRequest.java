package com.belvaren.sdk.monetization;

import android.os.Bundle;
import android.os.RemoteException;

import com.belvaren.sdk.monetization.googleinapp.ResponseCode;

// Base class for all requests sent to BillingService.
abstract class BillingRequest {
    /**
     * The service is used only to read the package name for every request bundle.
     */
    private BillingService service; // the service that started this request.
    private final int requestId;
    /**
     * Holds the ID from the last runRequest call; execute registers it in requestsById only when
     * it is zero or more.
     */
    private long lastRequestId;

    public BillingRequest(BillingService billingService, int id) {
        service = billingService;
        requestId = id;
    }

    public final int getRequestId() {
        return requestId;
    }

    /** Called when the request could not be executed due to a remote exception. */
    protected void onRemoteException(RemoteException e) {
        String message = "remote billing service crashed: " + e.toString();
    }

    /** Asks the subclass to run its request and return the request ID. */
    protected abstract long runRequest() throws RemoteException;

    /**
     * Creates a Bundle and adds the necessary request identifiers.
     */
    protected final Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    /**
     * Runs the request right away if possible, otherwise binds to the market service and queues the request for later processing.
     * Returns false if the request could neither be run nor queued.
     */
    public final boolean enqueue() {
        // True means the request was either sent now or bound and queued in pendingQueue; false
        // only when binding also fails.
        if (!execute()) {
            if (service.bindToMarketService()) {
                BillingService.pendingQueue.add(this);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Attempts to execute this request. If the market service is not connected or a remote exception occurs, this method returns false.
     * 
     * @return true if the request was sent successfully
     */
    public final boolean execute() {
        if (BillingService.marketService == null) {
        } else {
            try {
                lastRequestId = runRequest();
                // A negative ID is not put in requestsById, so no later response can be matched
                // back to this request.
                if (lastRequestId >= 0) {
                    BillingService.requestsById.put(lastRequestId, this);
                }
                return true;
            } catch (RemoteException e) {
                // A RemoteException makes execute return false, so enqueue then tries to bind and
                // queue the request.
                onRemoteException(e);
            }
        }
        return false;
    }

    // Reads the response code from the given response bundle.
    protected static void checkResponseCode(Bundle bundle) {
        // A bundle without RESPONSE_CODE reads as 0, which fromOrdinal takes as the first
        // ResponseCode.
        ResponseCode code = ResponseCode.fromOrdinal(bundle.getInt("RESPONSE_CODE"));
    }
}
