package com.belvaren.sdk.monetization.paypal;

import android.content.Context;
import android.content.Intent;

import com.belvaren.sdk.monetization.BillingService;
import com.belvaren.sdk.monetization.MonetizationHelper;
import com.belvaren.sdk.monetization.PaymentCallback;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PurchaseState;

final class PayPalConfirmThread extends Thread {
	private final Context context;
	private final String eventId;
	private final String invoiceId;

	PayPalConfirmThread(final Context ctx, final String inEventId, final String inInvoiceId) {
		context = ctx;
		eventId = inEventId;
		invoiceId = inInvoiceId;
	}

	@Override
	public final void run() {
		synchronized (PayPalManager.lock) {
			final Context ctx = context;
			final String tmpEventId = eventId;
			final String tmpInvoiceId = invoiceId;
			final PaymentCallback tmpDonateListener = PayPalManager.listener;

			final MonetizationHelper helper = new MonetizationHelper(ctx);
			final String deviceId = helper.getDeviceId2();
			final String serverUrl = helper.getServerUrl();
			String url = serverUrl+ "/api1/billing/get_payment_status?event_id=" + tmpEventId;
			url += "&MNC=" + helper.getMnc();
			url += "&MCC=" + helper.getMcc();
			url += "&imei=" + helper.getDeviceId2();

			String message = "";
			for (int counter = 0; counter <= 12; ++counter) {
				if (PayPalManager.cancelled) {
					break;
				}
				message = "calling http checking for paypal: " + tmpEventId;
				if (PayPalManager.isPaymentConfirmed(url)) {
					PayPalEvent event = new PayPalEvent();
					event.paymentMethod = PaymentMethod.PAYPAL;
					event.status = PurchaseState.PURCHASE_CONFIRMED;
					event.eventId = tmpEventId;
					event.invoiceId = tmpInvoiceId;
					final Intent backroundInnerIntent = new Intent("com.belvaren.sdk.monetization.PAYPAL.CONFIRM_EVENT");
					backroundInnerIntent.setClass(ctx, BillingService.class);
					backroundInnerIntent.putExtra("info", event);
					ctx.startService(backroundInnerIntent);
					return;
				}
				try {
					Thread.sleep(1000 * 5);
				} catch (InterruptedException ie) {
				}
			}

			{
				PayPalEvent event = new PayPalEvent();
				event.paymentMethod = PaymentMethod.PAYPAL;
				event.status = PurchaseState.UNABLE_TO_RECEIVE_CONFIRM;
				event.eventId = tmpEventId;
				event.invoiceId = tmpInvoiceId;
				final Intent innerIntent = new Intent("com.belvaren.sdk.monetization.PAYPAL.CONFIRM_EVENT");
				innerIntent.setClass(ctx, BillingService.class);
				innerIntent.putExtra("info", event);
				ctx.startService(innerIntent);
			}
		}
	}
}
