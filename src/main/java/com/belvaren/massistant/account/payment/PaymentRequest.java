/*
 * Base for one blocking payment attempt. execute() gets a token from the subclass, hands it to the
 * subclass's send step and then waits on a private lock. The wait ends when onEventReceived(),
 * driven by the SDK callback, records a PurchaseResult and notifies. The active flag tells
 * PaymentManager whether callbacks should still be routed here, and getResult() is read after
 * execute() returns.
 */
package com.belvaren.massistant.account.payment;

import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.account.billing.payment.RefillException;
import com.belvaren.massistant.account.billing.payment.RefillManager;
import com.belvaren.sdk.monetization.PaymentManager;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PurchaseState;

public abstract class PaymentRequest {

  protected static final String TAG = PaymentRequest.class.getSimpleName();

  private PaymentMethod paymentMethod;
  private PurchaseResult result;

  private Object lock;
  private boolean active;

  protected RefillCard refillCard;
  protected RefillManager wallet;
  protected PaymentManager monetLib;

  public PaymentRequest(final RefillCard aRefillCard, PaymentMethod aPaymentMethod,
      RefillManager aWallet, PaymentManager aMonetLib) {

    if (aRefillCard == null) {
      throw new IllegalArgumentException("refill card null");
    }
    refillCard = aRefillCard;

    if (aPaymentMethod == null) {
      throw new IllegalArgumentException("aPaymentMethod null");
    }
    paymentMethod = aPaymentMethod;

    if (aWallet == null) {
      throw new IllegalArgumentException("aWallet null");
    }
    wallet = aWallet;

    if (aMonetLib == null) {
      throw new IllegalArgumentException("aMonetLib null");
    }
    monetLib = aMonetLib;

    lock = new Object();
    active = true;
  }

  /**
   * request the payment token, send the token to monetization, wait for purchase confirmation. The
   * call back will make control return, result will be set.
   */
  public final void execute() throws RefillException {
    String paymentToken = getPaymentToken();
    try {
      // The lock is held while the token is sent. A callback arriving on another thread therefore
      // cannot notify until wait() releases the lock, so the notification is not missed.
      synchronized (lock) {
        sendPaymentToken(paymentToken);

        try {
          lock.wait();
        } catch (InterruptedException exception) {
          throw new RefillException(exception);
        }
      }
    } finally {
      // Cleared whenever the send-and-wait phase ends, normally or by exception, so PaymentManager
      // ignores later callbacks for this request.
      active = false;
    }
  }

  protected abstract String getPaymentToken() throws RefillException;

  protected abstract void sendPaymentToken(String paymentToken) throws RefillException;

  public final boolean isActive() {
    return active;
  }

  /**
   * For example, FAILED sets UNKNOWN_ERROR before waking the waiting thread.
   */
  public final void onEventReceived(PaymentMethod aPaymentMethod, PurchaseState aPurchaseState) {
    switch (aPurchaseState) {
      case PURCHASE_CONFIRMED:
        result = PurchaseResult.OK;
        break;
      case CANCELLED:
        result = PurchaseResult.CANCELLED;
        break;
      case FAILED:
        result = PurchaseResult.UNKNOWN_ERROR;
        break;
      case UNABLE_TO_RECEIVE_CONFIRM:
        result = PurchaseResult.CONFIRMATION_ERROR;
        break;
      // Other states leave result unchanged and do not wake execute(), which keeps waiting.
      default:
        return;
    }

    synchronized (lock) {
      lock.notifyAll();
    }
  }

  public final PurchaseResult getResult() {
    return result;
  }

}
