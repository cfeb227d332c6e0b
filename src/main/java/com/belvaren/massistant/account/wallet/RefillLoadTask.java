package com.belvaren.massistant.account.wallet;

import android.os.AsyncTask;

import com.belvaren.massistant.R;
import com.belvaren.massistant.account.billing.payment.PaymentMethod;
import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.account.billing.payment.RefillException;
import com.belvaren.sdk.monetization.PaymentParams;
import com.belvaren.sdk.monetization.error.MonetizationException;

/**
 * The refill screen's server work: loading the balance and the cards (each card flagged with the
 * methods the SDK can pay it by: 1 Google, 16 SMS, 256 PayPal), or registering the chosen card's
 * purchase and handing its token to the SDK (Google, PayPal). The outcome of a purchase comes
 * later, through the activity's payment callback.
 */
final class RefillLoadTask extends AsyncTask<Void, Void, PaymentError> {
    private final RefillAccountlActivity activity;
    private final TaskType type;

    RefillLoadTask(RefillAccountlActivity activity, TaskType type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        if (type != TaskType.GET_REFILL_CARDS) {
            activity.showDialog(RefillAccountlActivity.DIALOG_PROCESSING_PAYMENT);
        }
    }

    @Override
    protected PaymentError doInBackground(Void... params) {
        switch (type) {
        case GET_REFILL_CARDS:
            try {
                activity.wallet.fetchBalance();
                for (RefillCard card : activity.wallet.fetchRefillCards()) {
                    if (card.getGoogleCard() != null) {
                        card.addFlags(1);
                    }
                    if (card.getSmsCard() != null) {
                        PaymentParams tariff = activity.monetization.findTariff(card.getSmsCard().getCurrency(),
                                card.getSmsCard().getValue(), card.getSmsCard().getLoBound(), card.getSmsCard().getHiBound());
                        if (tariff != null) {
                            card.addFlags(16);
                            card.setSdkOffer(tariff);
                        }
                    }
                    if (card.getPaypalCard() != null) {
                        card.addFlags(256);
                    }
                }
            } catch (RefillException e) {
                return PaymentError.GETTING_REFILL_CARDS_ERROR;
            }
            return null;
        case PURCHASE_WITH_GOOGLE: {
            RefillCard card = activity.wallet.getCards()[activity.selectedIndex];
            String token;
            try {
                token = activity.wallet.registerPurchase(card.getGoogleCard().getId(), PaymentMethod.GOOGLE);
            } catch (RefillException e) {
                return PaymentError.GOOGLE_PURCHASE_REGISTERING_ERROR;
            }
            try {
                activity.monetization.requestPurchase(card.getGoogleCard().getProductId(), token);
            } catch (MonetizationException e) {
                return PaymentError.MONET_GOOGLE_PAY_ERROR;
            }
            return null;
        }
        default: {
            RefillCard card = activity.wallet.getCards()[activity.selectedIndex];
            String token;
            try {
                token = activity.wallet.registerPurchase(card.getPaypalCard().getId(), PaymentMethod.PAYPAL);
            } catch (RefillException e) {
                return PaymentError.PAYPAL_PURCHASE_REGISTERING_ERROR;
            }
            try {
                activity.monetization.logTransaction(card.getPaypalCard().getValue(), card.getPaypalCard().getCurrency(), token,
                        activity.getString(R.string.app_name), card.getDescription());
            } catch (MonetizationException e) {
                return PaymentError.MONET_PAYPAL_PAY_ERROR;
            }
            return null;
        }
        }
    }

    @Override
    protected void onPostExecute(PaymentError error) {
        if (error != null) {
            new HideProgressRunnable(activity).run();
            activity.showPaymentError(error);
        } else if (type == TaskType.GET_REFILL_CARDS) {
            boolean payable = false;
            for (RefillCard card : activity.wallet.getCards()) {
                payable |= card.hasFlags();
            }
            if (payable) {
                activity.setupListView(true);
            } else {
                activity.showDialog(RefillAccountlActivity.DIALOG_NO_CARDS);
            }
        }
    }
}
