/*
 * Process-wide factory that builds the PaymentRequest subclass matching an SDK payment method,
 * injecting the wallet and SDK manager it was created with. PaymentManager obtains it through
 * getInstance() once monetization is available and calls createRequest() for each
 * executePayment().
 */
package com.belvaren.massistant.account.payment;

import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.account.billing.payment.RefillManager;
import com.belvaren.sdk.monetization.PaymentManager;
import com.belvaren.sdk.monetization.PaymentMethod;

public class PaymentRequestFactory {

  private static PaymentRequestFactory instance;

  public static PaymentRequestFactory getInstance(final RefillManager aWallet,
      final PaymentManager aMonetization, final String aAppName) {
    // Double-checked creation means only the first call's arguments are used; later calls return
    // the existing instance whatever they pass.
    if (instance == null) {
      synchronized (PaymentRequestFactory.class) {
        if (instance == null) {

          instance = new PaymentRequestFactory(aWallet, aMonetization, aAppName);
        }
      }
    }

    return instance;
  }

  private RefillManager wallet;
  private PaymentManager monetization;
  private String appName;

  /**
   * A null wallet, SDK manager or app name fails fast, and the failed call leaves instance null.
   */
  private PaymentRequestFactory(final RefillManager aWallet, final PaymentManager aMonetization,
      final String aAppName) {
    super();

    if (aWallet == null) {
      throw new IllegalArgumentException("wallet can't be null");
    }
    wallet = aWallet;

    if (aMonetization == null) {
      throw new IllegalArgumentException("monetization can't be null");
    }
    monetization = aMonetization;

    if (aAppName == null) {
      throw new IllegalArgumentException("app name can't be null");
    }
    appName = aAppName;
  }

  public final PaymentRequest createRequest(final RefillCard aRefillCard,
      final PaymentMethod aPaymentMethod) {
    PaymentRequest request = null;
    
    switch (aPaymentMethod) {
      case GOOGLE_APP_IN: {
        request = new GoogleAppInRequest(aRefillCard, aPaymentMethod, wallet, monetization);
        break;
      }
      case PAYPAL: {
        // PayPal requests receive the app name as their account id.
        request = new PayPalRequest(aRefillCard, aPaymentMethod, wallet, monetization, appName);
        break;
      }
      case SMS: {
        request = new SmsRequest(aRefillCard, aPaymentMethod, wallet, monetization);
        break;
      }
      // Methods without a request class here are rejected rather than returning null.
      default: {
        throw new IllegalArgumentException("Unknown request type");
      }
    }
    
    return request;
  }
}
