package com.belvaren.massistant.account.wallet;

import android.content.DialogInterface;

/**
 * The SMS is not sent.
 */
final class SmsCancelListener implements DialogInterface.OnClickListener {
    private final RefillAccountlActivity activity;

    SmsCancelListener(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
