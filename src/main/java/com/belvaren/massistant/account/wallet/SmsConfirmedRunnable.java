package com.belvaren.massistant.account.wallet;

import android.app.Activity;

/**
 * An SMS payment was confirmed: the refill screen closes with RESULT_OK.
 */
final class SmsConfirmedRunnable implements Runnable {
    private final RefillAccountlActivity activity;

    SmsConfirmedRunnable(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
