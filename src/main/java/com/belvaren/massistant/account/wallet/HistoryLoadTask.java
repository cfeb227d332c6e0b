package com.belvaren.massistant.account.wallet;

import android.os.AsyncTask;
import android.widget.Toast;

import com.belvaren.massistant.R;
import com.belvaren.massistant.account.billing.payment.RefillException;

/**
 * Loads the payment history from the server, then lists it (or says that it could not be loaded).
 */
final class HistoryLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final PaymentHistoryActivity activity;

    HistoryLoadTask(PaymentHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            activity.walletManager.fetchPaymentHistory();
            return true;
        } catch (RefillException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        if (loaded) {
            activity.setupList(true);
        } else {
            Toast.makeText(activity, R.string.payment_history_loading_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
