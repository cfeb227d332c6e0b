package com.belvaren.massistant.account.payment;

import android.text.TextUtils;

import com.belvaren.massistant.account.billing.payment.GoogleRefillCard;
import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.account.billing.payment.RefillException;
import com.belvaren.massistant.account.billing.payment.RefillManager;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.error.MonetizationException;

/**
 * Compound action that includes google token request (using the wallet) and making purchase.
 * Purchase result can be obtained from {@linkplain #getResult()} after either successful or
 * unsuccessful {@linkplain #execute()}.
 */
public final class GoogleAppInRequest extends PaymentRequest {

  /**
   * All four arguments must be non-null, or the base constructor throws IllegalArgumentException.
   */
  public GoogleAppInRequest(final RefillCard aRefillCard, PaymentMethod aPaymentMethod,
      RefillManager aWallet, com.belvaren.sdk.monetization.PaymentManager aMonetLib) {
    super(aRefillCard, aPaymentMethod, aWallet, aMonetLib);
  }

  @Override
  protected final String getPaymentToken() throws RefillException {
    GoogleRefillCard card = refillCard.getGoogleCard();
    String paymentToken = wallet.registerPurchase(card.getId(),
        com.belvaren.massistant.account.billing.payment.PaymentMethod.GOOGLE);

    // A null or empty token aborts with RefillException before anything reaches monetization, so
    // execute() never starts waiting.
    if (TextUtils.isEmpty(paymentToken)) {
      throw new RefillException();
    }

    return paymentToken;
  }

  @Override
  protected final void sendPaymentToken(final String paymentToken) throws RefillException {
    GoogleRefillCard card = refillCard.getGoogleCard();
    // MonetizationException is wrapped so callers handle only RefillException. The outcome arrives
    // later through onEventReceived.
    try{
      this.monetLib.requestPurchase(card.getProductId(), paymentToken); //make purchase attempt or die with exception
    } catch (MonetizationException exception) {
      throw new RefillException(exception);
    }
  }
}
