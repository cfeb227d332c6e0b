/*
 * Single entry point for the SMS, Google In-App and PayPal payment handlers, which all share one
 * callback. Construction resolves the server URL into a static field and starts background threads
 * that refresh tariffs and upload the transaction log. Availability checks read the server-set
 * method flags from a DonateDatabase opened and closed per call. Each method also has its own
 * check: stored tariffs for SMS, restorable purchases for Google, and a PayPal id for PayPal.
 */
package com.belvaren.sdk.monetization;

import android.content.Context;

import com.belvaren.sdk.monetization.billing.DonateDatabase;
import com.belvaren.sdk.monetization.billing.TransactionLog;
import com.belvaren.sdk.monetization.error.ErrorCode;
import com.belvaren.sdk.monetization.error.MonetizationException;
import com.belvaren.sdk.monetization.error.PromotionException;
import com.belvaren.sdk.monetization.error.ValidationException;
import com.belvaren.sdk.monetization.googleinapp.BillingManager;
import com.belvaren.sdk.monetization.paypal.PayPalManager;
import com.belvaren.sdk.monetization.sms.SmsRequestSender;

import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives access to the SMS, Google In-App and PayPal payment methods.
 */
public final class PaymentManager {
    private Context context;
    private SmsRequestSender smsPayment;
    private BillingManager googlePayment;
    private PayPalManager paypalPayment;

    /**
     * Static, so each new PaymentManager overwrites it; getServerUrl returns null until one has
     * been constructed.
     */
    private static String serverUrl = null;

    /**
     * Each construction starts two new threads and does not wait for them; a PromotionException
     * may come from the handler constructors.
     */
    public PaymentManager(PaymentCallback callback, Context context) throws PromotionException {
        this.context = context;
        MonetizationHelper helper = new MonetizationHelper(context);
        googlePayment = new BillingManager(context, callback);
        paypalPayment = new PayPalManager(context, callback);
        smsPayment = new SmsRequestSender(context, callback);
        serverUrl = helper.getServerUrl();

        Thread worker = new TariffUpdater(context);
        worker.start();

        worker = new TransactionLogger(context);
        worker.start();
    }

    /**
     * Only the Google path exists. It returns "" on success and "failed" when requestPurchase
     * returns false, and throws ValidationException when billing is not supported.
     */
    public final String requestPurchase(String itemId, String type) throws ValidationException, MonetizationException {
        if (googlePayment.isBillingSupported()) {
            try {
                return googlePayment.requestPurchase(itemId, type) ? "" : "failed";
            } catch (NullPointerException e) {
                TransactionLog.logEvent(context, PaymentMethod.GOOGLE_APP_IN.toString(), null, "user received NPE in requestPurchase for productId=" + itemId + " and metaInfo=" + type, true);

                ErrorCode errorCode = ErrorCode.MARKET_LICENSE_IS_NOT_ACCEPTED;
                // A NullPointerException from the billing call is rethrown as a
                // MonetizationException with the original exception set as its cause.
                MonetizationException monetizationException = new MonetizationException("Perhaps you do not accept licence. This is a bug in google market");

                monetizationException.initCause(e);
                throw monetizationException;

            }
        }

        throw new ValidationException("Google In-App payment method is not available");
    }

    /**
     * Unregisters the listener from the SMS sender, asks Google billing to restore transactions
     * and cancels the PayPal wait; it returns true whenever it completes.
     */
    public final boolean activate(PaymentCallback listener) {
        smsPayment.unregisterListener(listener);
        googlePayment.restoreTransactions();
        PayPalManager.cancelWait();
        return true;
    }

    public final String getSmsTariff(Integer tariffNumber, String message) throws MonetizationException {
        return smsPayment.sendSms(tariffNumber, message);
    }

    /**
     * Opens its own DonateDatabase, which the finally block closes even if hasTariffs throws.
     */
    private boolean hasLocalTariffs() {
        DonateDatabase donateDatabase = new DonateDatabase(context);
        try {
            return donateDatabase.hasTariffs();
        } finally {
            donateDatabase.close2();
        }
    }

    /**
     * Looks up the nearest stored tariff for the given parameters.
     * 
     * @return PaymentParams or null.
     */
    public final PaymentParams findTariff(String tariffCode, Integer amount, Integer realAmount, Integer currency) {
        DonateDatabase donateDatabase = new DonateDatabase(context);
        try {
            return donateDatabase.getNearestTariff(tariffCode, amount, realAmount, currency);
        } finally {
            donateDatabase.close2();
        }
    }

    /**
     * A method is available only if the local database lists it as enabled and its own check
     * passes. Any other PaymentMethod value gives false. The database is closed in the finally
     * block on every return path.
     */
    private boolean isMethodAvailable(PaymentMethod method) {
        DonateDatabase donateDatabase = new DonateDatabase(this.context);
        try {
            if (method.equals(PaymentMethod.SMS)) {
                // hasLocalTariffs opens a second DonateDatabase while this one is still open.
                if (PaymentManager.isMethodEnabled(donateDatabase, "SMS") && this.hasLocalTariffs()) {
                    return true;
                } else {
                    return false;
                }
            } else if (method.equals(PaymentMethod.GOOGLE_APP_IN)) {
                if (PaymentManager.isMethodEnabled(donateDatabase, "GOOGLE")) {
                    Context billingContext = this.context;
                    // The BillingService is created with new and given this context through
                    // setBaseContext before restorePurchases is called; Google counts as available
                    // only if that call returns true.
                    BillingService billingService = new BillingService();
                    billingService.setBaseContext(billingContext);

                    if (billingService.restorePurchases()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                if (method.equals(PaymentMethod.PAYPAL)) {
                    if (PaymentManager.isMethodEnabled(donateDatabase, "PAYPAL") && PayPalManager.hasPayPalId(this.context)) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        } finally {
            donateDatabase.close2();
        }
    }

    private static boolean isMethodEnabled(DonateDatabase donateDatabase, String method) {
        boolean enabled = donateDatabase.hasPaymentMethod(method);
        if (!enabled) {
            String message = "payment method '" + method + "' disabled from the server.";
        }
        return enabled;
    }

    /**
     * Checks SMS, then Google, then PayPal, each with its own database session; the set can hold
     * zero to three methods.
     */
    public final Set getAvailablePaymentMethods() {
        HashSet paymentMethods = new HashSet();
        if (isMethodAvailable(PaymentMethod.SMS)) {
            paymentMethods.add(PaymentMethod.SMS);
        }

        if (isMethodAvailable(PaymentMethod.GOOGLE_APP_IN)) {
            paymentMethods.add(PaymentMethod.GOOGLE_APP_IN);
        }

        if (isMethodAvailable(PaymentMethod.PAYPAL)) {
            paymentMethods.add(PaymentMethod.PAYPAL);
        }

        return paymentMethods;
    }

    /**
     * Returns the server API url.
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Checks currency correctness and delegates to PayPalManager
     */
    public final String logTransaction(int amount, String currency, String return1, String cancel, String notifyURL) throws MonetizationException {
        // Currency.getInstance throws for any code that is not an ISO 4217 currency, and for null.
        // Both cases are wrapped, so "USD" passes while "US" throws.
        try {
            Currency.getInstance(currency);
        } catch (Exception e) {
            ErrorCode errorCode = ErrorCode.INVALID_CURRENCY;
            MonetizationException exception = new MonetizationException("Currency '" + currency + "' is invalid: " + e.toString());
            exception.initCause(e);
            throw exception;
        }

        // Passes the amount and the three URLs unchanged to the PayPal handler and returns its
        // checkout result.
        return paypalPayment.checkout(amount, currency, return1, cancel, notifyURL);
    }
}
