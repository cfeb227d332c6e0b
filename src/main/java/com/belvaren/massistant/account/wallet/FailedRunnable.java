package com.belvaren.massistant.account.wallet;

import android.os.Bundle;

/**
 * A payment failed or was not confirmed: the payment error of its method shows.
 */
class FailedRunnable implements Runnable {
    private final RefillAccountlActivity activity;
    private final String method;

    FailedRunnable(RefillAccountlActivity activity, String method) {
        this.activity = activity;
        this.method = method;
    }

    @Override
    public void run() {
        Bundle args = new Bundle();
        args.putString("pmethod", method);
        activity.showDialogWithArgs(RefillAccountlActivity.DIALOG_PAYMENT_ERROR, args);
    }
}
