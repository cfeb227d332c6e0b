package com.belvaren.massistant.account.wallet;

import android.content.DialogInterface;

/**
 * The card list closed: the methods of the chosen card are listed.
 */
final class CardOkListener implements DialogInterface.OnClickListener {
    private final RefillAccountlActivity activity;

    CardOkListener(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setupListView(true);
    }
}
