package com.belvaren.massistant.account.wallet;

/**
 * An SMS payment was cancelled: the payment error of its method shows, as for a failed payment.
 */
final class SmsCancelledRunnable extends FailedRunnable {

    SmsCancelledRunnable(RefillAccountlActivity activity, String method) {
        super(activity, method);
    }
}
