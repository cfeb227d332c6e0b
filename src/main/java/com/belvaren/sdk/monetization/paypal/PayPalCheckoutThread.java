package com.belvaren.sdk.monetization.paypal;

import android.content.Context;
import android.content.Intent;

import com.belvaren.sdk.monetization.BillingService;
import com.belvaren.sdk.monetization.MonetizationHelper;
import com.belvaren.sdk.monetization.PaymentCallback;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PurchaseState;
import com.belvaren.sdk.monetization.util.base64;
import com.belvaren.sdk.monetization.error.PromotionException;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

public final class PayPalCheckoutThread extends Thread {
	private MonetizationHelper settings;
	private int amount;
	private String currency;
	private String invoiceId;
	private String merchantName;
	private String description;

	public PayPalCheckoutThread(final MonetizationHelper inSettings,
			final int inAmount, final String inCurrency,
			final String inInvoiceId, final String inTitle,
			final String inDescription) {
		settings = inSettings;
		amount = inAmount;
		currency = inCurrency;
		invoiceId = inInvoiceId;
		merchantName = inTitle;
		description = inDescription;
	}

	@Override
	public final void run() {
		synchronized (PayPalManager.checkoutLock) {
			PayPalManager.cancelled = false;
			int counter = 60;// waits for the library, checking every 500 ms
			do {
				if (PayPalManager.libraryInitialized != null
						&& PayPalManager.libraryInitialized) {
					try {
						MonetizationHelper helper = settings;
						final MonetizationHelper apiClient = helper;

						final int paymentAmount = amount;
						final String paymentCurrency = currency;
						final String tmpInvoiceId = invoiceId;
						final String title = merchantName;
						final String descr = description;

						final PayPalPayment payment = new PayPalPayment();
						payment.setCurrencyType(paymentCurrency);
						payment.setRecipient(apiClient.isPaypalSandboxEnabled()? PayPalManager.backupEmail : PayPalManager.recipientEmail);
						payment.setSubtotal(new BigDecimal((paymentAmount / 100f)));
						payment.setPaymentType(3);
						final String param = "mcc=" + apiClient.getMcc() + ";mnc=" + apiClient.getMnc() + ";imei=" + apiClient.getDeviceId2() + ";phone_number=" + apiClient.getPhoneNumber() + ";promotion_id=" + apiClient.getPromotionId();
						payment.setMerchantName(title);
						payment.setDescription(descr);
						payment.setCustomID("none");
						String b64Param = new String(base64.encode(param.getBytes()));
						final String notificationUrl = apiClient.getServerUrl() + "/paypal_notification/" + b64Param + "/" + new String(base64.encode(tmpInvoiceId.getBytes())) + "/callback";
						String msg = "notification url=" + notificationUrl;
						payment.setIpnUrl(notificationUrl);
						payment.setMemo(descr);

						final PayPal instance = PayPal.getInstance();
						final Context ctx = PayPalManager.context;
						final PaymentCallback tmpCallback = PayPalManager.listener;

						final Intent intent = instance.checkout(payment, ctx, new PayPalResultListener());
						// the checkout activity is started in a new task
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PayPalManager.context.startActivity(intent);
					} catch (PromotionException e) {
						cancelPayment(invoiceId);
					}
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
				}
			} while (--counter >= 0 && !PayPalManager.cancelled);
			cancelPayment(invoiceId);
		}
	}

	private static void cancelPayment(String invoiceId) {
		PayPalEvent event = new PayPalEvent();
		event.paymentMethod = PaymentMethod.PAYPAL;
		event.status = PurchaseState.CANCELLED;
		event.eventId = null;
		event.invoiceId = invoiceId;
		final Intent innerIntent = new Intent("com.belvaren.sdk.monetization.PAYPAL.CONFIRM_EVENT");
		innerIntent.setClass(PayPalManager.context, BillingService.class);
		innerIntent.putExtra("info", event);
		PayPalManager.context.startService(innerIntent);
	}
}
