package com.belvaren.massistant.account.wallet;

import android.content.DialogInterface;

/**
 * The "payment in progress" dialog cancelled: the running task stops.
 */
final class CancelPaymentListener implements DialogInterface.OnCancelListener {
    private final RefillAccountlActivity activity;

    CancelPaymentListener(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
        }
    }
}
