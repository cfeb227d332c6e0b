package com.belvaren.sdk.monetization.paypal;

import android.content.Context;
import android.content.Intent;

import com.belvaren.sdk.monetization.MonetizationHelper;
import com.belvaren.sdk.monetization.PaymentCallback;
import com.belvaren.sdk.monetization.PurchaseRecord;
import com.belvaren.sdk.monetization.PurchaseState;
import com.belvaren.sdk.monetization.error.ErrorCode;
import com.belvaren.sdk.monetization.error.MonetizationException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayPalManager {
	static Context context;
	static PaymentCallback listener;
	MonetizationHelper apiClient;
	private final PaymentCallback callback;

	static String recipientEmail = "payments@merchant.example";
	static String backupEmail = "sandbox-buyer@mail.example";

	final static Object lock = new Object();

	final static Object checkoutLock = new Object();
	static Boolean libraryInitialized = null;
	static Boolean initializing = false;
	private static String invoiceId = null;
	static boolean cancelled = false;

	public PayPalManager(final Context ctx, final PaymentCallback callback) {
		context = ctx;
		listener = this.callback = callback;
		apiClient = new MonetizationHelper(ctx);
	}

	public static Context getContext() {
		return context;
	}

	/* Starts the checkout.

	   An init thread loads the PayPal library if it is not loaded yet, and a checkout
	   thread waits for the library before starting the PayPal checkout activity.
	   Only one checkout thread runs at a time.

	   Our server has to confirm the payment, so an internet connection is required.
	 */
	public final String checkout(final int inAmount, final String inCurrency
			, final String inInvoiceId, final String title, final String description) {
		invoiceId = inInvoiceId;
		listener = callback;

		if (!apiClient.isNetworkAvailable()) {
			final ErrorCode errorCode = ErrorCode.NO_INTERNET_CONNECTION;
			throw PayPalManager.<RuntimeException>sneakyThrow(new MonetizationException(
					"no internet connection, paypal cannot work without internet connection"));
		}

		if (apiClient.getPaypalLiveId() != null) {
			if (!initializing || libraryInitialized == null) {
				new PayPalInitThread(this).start();
			}
		}

		new PayPalCheckoutThread(apiClient, inAmount, inCurrency, inInvoiceId, title, description).start();

		return null;
	}

	/**
	 * Handles PayPal payment and confirmation events sent to the billing service.
	 * Returns true only for payment events.
	 */
	public static boolean handleEvent(final Context context, final String action, final Intent intent) {
		boolean result = false;
		if ("com.belvaren.sdk.monetization.PAYPAL_EVENT_RECEIVED".equals(action)) {
			final boolean successful = intent.getBooleanExtra("successful", false);
			final String description = intent.getStringExtra("description");
			final String payKey = intent.getStringExtra("payKey");

			PurchaseRecord purchaseRecord = (PurchaseRecord) intent.getSerializableExtra("info");

			String eventId = "invoice." + payKey;
			final String tmpInvoiceId = invoiceId;
			listener.onPaymentResult(purchaseRecord.method, purchaseRecord.state);

			if (purchaseRecord.state == PurchaseState.MONEY_CHARGED) {
				new PayPalConfirmThread(context, eventId, tmpInvoiceId).start();
			}
			result = true;
		} else if ("com.belvaren.sdk.monetization.PAYPAL.CONFIRM_EVENT".equals(action)) {
			final boolean successful = intent.getBooleanExtra("successful", false);
			final String description = intent.getStringExtra("description");
			final String payKey = intent.getStringExtra("payKey");

			PayPalEvent event = (PayPalEvent) intent.getSerializableExtra("info");

			final PaymentCallback tmpListener = PayPalManager.listener;
			tmpListener.onPaymentResult(event.paymentMethod, event.status);
		}

		return result;
	}

	/**
	 * Checks whether PayPal id exists.
	 */
	public static boolean hasPayPalId(final Context context) {
		final MonetizationHelper helper = new MonetizationHelper(context);
		final String id = helper.getPaypalLiveId();
		return id != null;
	}
	
	static boolean isPaymentConfirmed(String url) {
		String result = "";
		String response;
		try {
			response = MonetizationHelper.httpGet(url);
		} catch (MonetizationException e) {
			String msg = "Donate Data Service: getSmsResultFromHttp error: " + e.toString();
			return false;
		}
		try {
			JSONObject json = new JSONObject(response);
			result = json.getString("result").toString();
		} catch (JSONException jsone) {
			String msg = "Donate Data Service: getPayPalResultFromHttp get JSON object error: " + jsone.toString();
		} catch (Exception e1) {
			String msg = "Donate Data Service: getPayPalResultFromHttp get JSON object error: " + e1.toString();
		}
		if(result.toLowerCase().equals("confirmed")) {			
			return true;
		}
		String msg = "getPayPalResultFromHttp: received answer: " + result.toLowerCase();
		return false;
	}

	public static boolean cancelWait() {
		PayPalManager.cancelled = true;
		return false;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
