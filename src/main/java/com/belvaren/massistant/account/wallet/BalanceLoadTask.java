package com.belvaren.massistant.account.wallet;

import android.os.AsyncTask;

import com.belvaren.massistant.account.billing.payment.RefillException;

/**
 * Loads the balance from the server, then shows it (or that it could not be loaded).
 */
final class BalanceLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final WalletActivity activity;

    BalanceLoadTask(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            activity.walletManager.fetchBalance();
            return true;
        } catch (RefillException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        activity.populateList(loaded, !loaded);
    }
}
