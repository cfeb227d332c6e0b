package com.belvaren.sdk.monetization;

import android.content.Context;

import com.belvaren.sdk.monetization.billing.TariffLoader;

final class TariffUpdater extends Thread {
    private final Context context;

    TariffUpdater(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            TariffLoader tariffLoader = new TariffLoader(context);
            // Tariffs and payment methods are refreshed only when isUpToDate returns true;
            // otherwise the thread ends without changes.
            if (tariffLoader.isUpToDate()) {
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
