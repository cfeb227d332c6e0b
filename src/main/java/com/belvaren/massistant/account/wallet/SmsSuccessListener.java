package com.belvaren.massistant.account.wallet;

import android.content.DialogInterface;

/**
 * The SMS was sent; its confirmation comes later.
 */
final class SmsSuccessListener implements DialogInterface.OnClickListener {
    private final RefillAccountlActivity activity;

    SmsSuccessListener(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
