package com.belvaren.sdk.monetization;

import android.content.Context;

final class TariffUpdater extends Thread {
    private final Context context;

    TariffUpdater(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            com.belvaren.sdk.monetization.billing.TariffUpdater tariffLoader = new com.belvaren.sdk.monetization.billing.TariffUpdater(context);
            // Tariffs and payment methods are refreshed only when isUpdateRequired returns true;
            // otherwise the thread ends without changes.
            if (tariffLoader.isUpdateRequired()) {
                tariffLoader.updateAll();
                new PaymentMethodUpdater();
                PaymentMethodUpdater.updatePaymentMethods(context);
            }
        } catch (Exception e) {
            // Any failure ends the thread quietly and never reaches PaymentManager.
            String message = "updateTariffs exception: " + e;
        }
    }
}
