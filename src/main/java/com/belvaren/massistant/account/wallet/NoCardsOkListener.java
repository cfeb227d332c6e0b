package com.belvaren.massistant.account.wallet;

import android.content.DialogInterface;

/**
 * Nothing to refill by: the refill screen closes.
 */
final class NoCardsOkListener implements DialogInterface.OnClickListener {
    private final RefillAccountlActivity activity;

    NoCardsOkListener(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
