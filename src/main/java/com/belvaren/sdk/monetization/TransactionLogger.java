/*
 * Background thread that builds a TransactionLog for the context and calls sendLogsToServer2 once;
 * any exception is caught, so the thread just ends.
 */
package com.belvaren.sdk.monetization;

import android.content.Context;

import com.belvaren.sdk.monetization.billing.TransactionLog;

final class TransactionLogger extends Thread {
    private final Context context;

    TransactionLogger(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            new TransactionLog(context).sendLogsToServer2();
        } catch (Exception e) {
            String message = "transactionLog exception: " + e;
        }
    }
}
