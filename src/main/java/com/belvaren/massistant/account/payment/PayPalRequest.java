/*
 * Carries out a PayPal refill in the two steps that PaymentRequest.execute() calls in order.
 * getPaymentToken() registers the purchase of the card's PayPal part with the wallet and rejects
 * an empty token. sendPaymentToken() then logs a transaction with the SDK using the card's value,
 * currency and description, the token and the account id. SDK failures surface as a
 * RefillException that wraps the cause.
 */
package com.belvaren.massistant.account.payment;

import android.text.TextUtils;

import com.belvaren.massistant.account.billing.payment.PayPalRefillCard;
import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.account.billing.payment.RefillException;
import com.belvaren.massistant.account.billing.payment.RefillManager;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.error.MonetizationException;

/**
 * Compound action that includes paypal token request (using the wallet) and making purchase.
 * Purchase result can be obtained from {@linkplain #getResult()} after either successful or
 * unsuccessful {@linkplain #execute()}.
 */
public final class PayPalRequest extends PaymentRequest {


  /**
   * Passed to the SDK as the transaction's account; PaymentRequestFactory supplies the app name
   * here.
   */
  private String accountId;

  public PayPalRequest(final RefillCard aRefillCard, PaymentMethod aPaymentMethod,
      RefillManager aWallet, com.belvaren.sdk.monetization.PaymentManager aMonetLib,
      String aAccountId) {
    super(aRefillCard, aPaymentMethod, aWallet, aMonetLib);

    accountId = aAccountId;
  }

  @Override
  protected final String getPaymentToken() throws RefillException {
    PayPalRefillCard card = refillCard.getPaypalCard();
    String paymentToken = wallet.registerPurchase(card.getId(),
        com.belvaren.massistant.account.billing.payment.PaymentMethod.PAYPAL);

    // A null or empty token throws before anything reaches the SDK, so execute() never starts
    // waiting.
    if (TextUtils.isEmpty(paymentToken)) {
      throw new RefillException();
    }

    return paymentToken;
  }

  @Override
  protected final void sendPaymentToken(final String paymentToken) throws RefillException {
    PayPalRefillCard card = refillCard.getPaypalCard();
    try{
      this.monetLib.logTransaction(card.getValue(), card.getCurrency(), paymentToken,
          accountId, refillCard.getDescription());
    } catch (MonetizationException exception) {
      throw new RefillException(exception);
    }
  }
}
