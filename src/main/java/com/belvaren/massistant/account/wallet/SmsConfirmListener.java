package com.belvaren.massistant.account.wallet;

import android.content.DialogInterface;

import com.belvaren.massistant.account.billing.payment.PaymentMethod;
import com.belvaren.massistant.account.billing.payment.RefillException;
import com.belvaren.sdk.monetization.error.MonetizationException;

/**
 * The SMS payment confirmed by the user: the card's purchase is registered and the SDK sends the
 * SMS of that price with its token. Its outcome comes later, through the payment callback.
 */
final class SmsConfirmListener implements DialogInterface.OnClickListener {
    private final RefillAccountlActivity activity;
    private final long cardId;
    private final Integer price;

    SmsConfirmListener(RefillAccountlActivity activity, long cardId, String code, Integer price) {
        this.activity = activity;
        this.cardId = cardId;
        this.price = price;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDialog(RefillAccountlActivity.DIALOG_PROCESSING_PAYMENT);
        new Thread() {
            @Override
            public void run() {
                PaymentError error = null;
                try {
                    activity.monetization.getSmsTariff(price, activity.wallet.registerPurchase(cardId, PaymentMethod.SMS));
                } catch (RefillException e) {
                    error = PaymentError.WALLET_SMS_REGISTER_PURCHASE_ERROR;
                } catch (MonetizationException e) {
                    error = PaymentError.MONET_GET_SMS_TARIFF_ERROR;
                }
                final PaymentError failed = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new HideProgressRunnable(activity).run();
                        if (failed != null) {
                            activity.showPaymentError(failed);
                        } else {
                            activity.showDialog(RefillAccountlActivity.DIALOG_SMS_SEND_SUCCESS_INFO);
                        }
                    }
                });
            }
        }.start();
    }
}
