package com.belvaren.massistant.account.payment;

import android.text.TextUtils;

import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.account.billing.payment.RefillException;
import com.belvaren.massistant.account.billing.payment.RefillManager;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.error.MonetizationException;

/**
 * Compound action that includes sms token request (using the wallet) and making purchase.
 * Purchase result can be obtained from {@linkplain #getResult()} after either successful or
 * unsuccessful {@linkplain #execute()}.
 */
public final class SmsRequest extends PaymentRequest {

  public SmsRequest(final RefillCard aRefillCard, PaymentMethod aPaymentMethod,
      RefillManager aWallet, com.belvaren.sdk.monetization.PaymentManager aMonetLib) {
    super(aRefillCard, aPaymentMethod, aWallet, aMonetLib);
  }

  @Override
  protected final String getPaymentToken() throws RefillException {
    // A card without an SDK offer got no SMS tariff in getRefillCards, so fail before asking the
    // wallet for a token.
    if (refillCard.getSdkOffer() == null) {
      throw new RefillException();
    }

    // Unlike the Google and PayPal requests, this uses the card's own id rather than a sub-card's
    // id.
    String paymentToken = wallet.registerPurchase(refillCard.getId(),
        com.belvaren.massistant.account.billing.payment.PaymentMethod.SMS);

    if (TextUtils.isEmpty(paymentToken)) {
      throw new RefillException();
    }

    return paymentToken;
  }

  @Override
  protected final void sendPaymentToken(final String paymentToken) throws RefillException {
    try{
      this.refillCard.getSdkOffer().getTitle();
      // The offer's priority (its amount) picks the tariff the SMS is sent by.
      this.monetLib.getSmsTariff(this.refillCard.getSdkOffer().getPriority(), paymentToken);
    } catch (MonetizationException exception) {
      throw new RefillException(exception);
    }
  }
}
