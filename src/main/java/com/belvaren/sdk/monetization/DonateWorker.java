/*
 * Holds the static DonateDataService.lock, not the lock field, while it raises the service's
 * processing count for the given lock object and callback. If confirmation is disabled, it lowers
 * the count again right away.
 */
package com.belvaren.sdk.monetization;

final class DonateWorker extends Thread {

    private DonateDataService service;
    private final Object lock;
    private final PaymentCallback request;

    DonateWorker(DonateDataService service, Object lock, PaymentCallback request) {
        this.service = service;
        this.lock = lock;
        this.request = request;
    }

    @Override
    public final void run() {
        synchronized (DonateDataService.lock) {
            service.incrProcessingCount(lock, request);
            if (!DonateDataService.confirmationEnabled) {
                service.decrProcessingCount();
            }
        }
    }
}
