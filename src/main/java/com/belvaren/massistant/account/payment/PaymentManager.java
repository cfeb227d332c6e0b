/*
 * Front end for refills, pairing the app's RefillManager wallet with the SDK payment manager. It
 * filters the wallet's refill cards by what the SDK can pay for, lists the payment methods for
 * each card and runs one payment at a time. It registers itself as the SDK's PaymentCallback and
 * routes each result to the request currently executing, whose execute() blocks until then. If the
 * SDK manager cannot be constructed, no request factory exists, card and method lists come back
 * empty and executePayment() throws.
 */
package com.belvaren.massistant.account.payment;

import android.content.Context;

import com.belvaren.massistant.R;
import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.account.billing.payment.RefillException;
import com.belvaren.massistant.account.billing.payment.RefillManager;
import com.belvaren.massistant.account.billing.payment.SmsRefillCard;
import com.belvaren.massistant.service.StatisticsService;
import com.belvaren.sdk.monetization.PaymentCallback;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PaymentParams;
import com.belvaren.sdk.monetization.PurchaseState;
import com.belvaren.sdk.monetization.error.MonetizationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PaymentManager implements PaymentCallback {

  private static String TAG = PaymentManager.class.getSimpleName();

  private RefillManager wallet;
  private com.belvaren.sdk.monetization.PaymentManager monetization;
  private StatisticsService statistics;

  private PaymentRequestFactory requestFactory;
  /**
   * Set by executePayment() and read by onPaymentResult() from the SDK callback. Only one request
   * is tracked, so a new payment replaces the previous one.
   */
  private PaymentRequest currentRequest;
  private String appName;

  /**
   * The chained constructor validates the wallet. The app name must be set before the factory is
   * built, because the factory keeps the first name it receives.
   */
  public PaymentManager(Context aContext) {
    this(RefillManager.getInstance(aContext));

    appName = aContext.getString(R.string.app_name);

    monetization = createMonetization(this, aContext);

    if (monetization != null) {
      this.requestFactory = PaymentRequestFactory.getInstance(this.wallet, this.monetization,
          this.appName);
    }
  }

  private PaymentManager(RefillManager aWallet) {
    super();

    if (aWallet == null) {
      throw new IllegalArgumentException("aWallet null");
    }
    wallet = aWallet;

    this.monetization = null;
    new Object();
    appName = "";

    this.requestFactory = null;
    if (this.monetization != null) {
      this.requestFactory = PaymentRequestFactory.getInstance(this.wallet, this.monetization,
          this.appName);
    }
  }

  /**
   * Returns null instead of throwing when the SDK reports a MonetizationException, which leaves
   * the manager without monetization.
   */
  private static com.belvaren.sdk.monetization.PaymentManager createMonetization(
      PaymentCallback aPaymentCallback, final Context aContext) {
    com.belvaren.sdk.monetization.PaymentManager result = null;

    try {
      result = new com.belvaren.sdk.monetization.PaymentManager(aPaymentCallback, aContext);
    } catch (MonetizationException exception) {
      result = null;
    }

    return result;
  }

  /**
   * Returns an empty list when the SDK is missing or offers no method, and returns null when the
   * wallet fails to fetch cards.
   */
  public final List getRefillCards() {
    List result;

    Set offerSet = this.monetization != null
        ? this.monetization.getAvailablePaymentMethods() : null;
    if (offerSet == null) {
      result = Collections.emptyList();
    } else {
      if (offerSet.isEmpty()) {
        result = Collections.emptyList();
      } else {
        RefillCard[] cards;
        try {
          cards = this.wallet.fetchRefillCards();
        } catch (RefillException exception) {
          return null;
        }

        // Each card gets a bit for each usable route: 1 for a Google part, 16 for an SMS part with
        // a matching SDK tariff (the tariff is also stored as the card's SDK offer), and 256 for a
        // PayPal part. getPaymentMethods() reads the same bits.
        for (RefillCard refillCard : cards) {

          // Handling GOOGLE
          if (refillCard.getGoogleCard() != null) {
            refillCard.addFlags(1);
          }

          // Handling SMS
          SmsRefillCard smsCard = refillCard.getSmsCard();
          if (smsCard != null) {
            PaymentParams tariff = this.monetization
                .findTariff(smsCard.getCurrency(), smsCard.getValue(), smsCard.getLoBound(),
                    smsCard.getHiBound());

            if (tariff != null) {
              refillCard.addFlags(16);
              refillCard.setSdkOffer(tariff);
            } else {

              // no SMS tariffs: record this in statistics, the card gets no SMS flag
              if (this.statistics != null) {
                this.statistics.logEventParam("Payment cards", refillCard.getDescription(),
                    "no_tariff");
              }
            }
          }

          // Handling PAYPAL
          if (refillCard.getPaypalCard() != null) {
            refillCard.addFlags(256);
          }
        }

        // Only cards reporting hasFlags() are kept. A card whose sole part is SMS without a tariff
        // got no bit from the loop above.
        List<RefillCard> cardList = new ArrayList<RefillCard>();
        for (RefillCard refillCard : cards) {
          if (refillCard.hasFlags()) {
            cardList.add(refillCard);
          }
        }
        result = cardList;
      }
    }

    return result;
  }

  /**
   * Optional; while it is null, missing SMS tariffs are not logged.
   */
  public final void setStatistics(StatisticsService aStatisticsService) {
    statistics = aStatisticsService;
  }

  /**
   * Intersects the SDK's current methods with the card's flag bits. The list order follows HashSet
   * iteration and is not fixed, and methods other than the three handled are skipped.
   */
  public final List getPaymentMethods(final RefillCard aRefillCard) {
    List result = new ArrayList();
    if (this.monetization == null) {
      result = Collections.emptyList();
    } else {
      HashSet<PaymentMethod> offerPayments = new HashSet(this.monetization
          .getAvailablePaymentMethods());

      for (PaymentMethod curOfferPaymentMethod : offerPayments) {

        switch (curOfferPaymentMethod) {
          case SMS:
            if (aRefillCard.hasFlag(16)) {
              result.add(curOfferPaymentMethod);
            }
            break;
          case GOOGLE_APP_IN:
            if (aRefillCard.hasFlag(1)) {
              result.add(curOfferPaymentMethod);
            }
            break;
          case PAYPAL:
            if (aRefillCard.hasFlag(256)) {
              result.add(curOfferPaymentMethod);
            }
            break;
        }
      }
    }

    return result;
  }

  public final void release() {
    if (monetization != null) {
      monetization.activate(this);
    }
    statistics = null;
    currentRequest = null;
  }

  /**
   * Callbacks are dropped when there is no SDK, no current request, or the request has already
   * left execute().
   */
  @Override
  public final void onPaymentResult(PaymentMethod aPaymentMethod, PurchaseState aMonetStatus) {
    if(monetization == null) {
      return;
    }
    
    if (currentRequest == null || currentRequest.isActive() == false) {
      return;
    }

    currentRequest.onEventReceived(aPaymentMethod, aMonetStatus);
  }

  public final RefillManager getWallet() {
    return wallet;
  }

  /**
   * Initiates new payment process. Blocks until all the processing is done.
   * 
   * @param refillCard
   *          refill card info
   * @param paymentMethod
   *          desired payment method
   * @return purchase result
   * @throws RefillException
   *           in case of unrecoverable error
   */
  public final PurchaseResult executePayment(final RefillCard refillCard,
      final PaymentMethod paymentMethod) throws RefillException {
    if (refillCard == null) {
      throw new IllegalArgumentException("refillCard null");
    }

    if (paymentMethod == null) {
      throw new IllegalArgumentException("paymentMethod");
    }

    if (this.requestFactory == null) {
      throw new RefillException("Monetization did NOT initialize successfully");
    }

    // The request is stored before execute() so that onPaymentResult() can reach it while this
    // thread is blocked waiting.
    currentRequest = this.requestFactory.createRequest(refillCard, paymentMethod);

    currentRequest.execute();

    PurchaseResult purchaseResult = currentRequest.getResult();

    return purchaseResult;
  }
}
