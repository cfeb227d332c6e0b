package com.belvaren.massistant.account.wallet;

/**
 * Closes the "payment in progress" dialog, if it is shown.
 */
final class HideProgressRunnable implements Runnable {
    private final RefillAccountlActivity activity;

    HideProgressRunnable(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.dismissDialog(RefillAccountlActivity.DIALOG_PROCESSING_PAYMENT);
        } catch (IllegalArgumentException e) {
            // it was not shown
        }
    }
}
