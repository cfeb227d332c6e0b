package com.belvaren.massistant.account.wallet;

import android.content.DialogInterface;

/**
 * The payment error read; the next one is built with its own method.
 */
final class PaymentErrorOkListener implements DialogInterface.OnClickListener {
    private final RefillAccountlActivity activity;

    PaymentErrorOkListener(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.removeDialog(RefillAccountlActivity.DIALOG_PAYMENT_ERROR);
    }
}
