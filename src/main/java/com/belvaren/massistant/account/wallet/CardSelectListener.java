package com.belvaren.massistant.account.wallet;

import android.content.DialogInterface;

/**
 * The card chosen in the card list.
 */
final class CardSelectListener implements DialogInterface.OnClickListener {
    private final RefillAccountlActivity activity;

    CardSelectListener(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedIndex = which;
    }
}
