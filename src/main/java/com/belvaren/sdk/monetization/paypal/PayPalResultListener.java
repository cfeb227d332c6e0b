package com.belvaren.sdk.monetization.paypal;

import android.content.Intent;

import com.belvaren.sdk.monetization.BillingService;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PurchaseRecord;
import com.belvaren.sdk.monetization.PurchaseState;
import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

public final class PayPalResultListener implements PayPalResultDelegate, Serializable {
	
	@Override
	public final void onPaymentSucceeded(String payKey, String paymentStatus) {
		final Intent intent = new Intent("com.belvaren.sdk.monetization.PAYPAL_EVENT_RECEIVED");
		intent.setClass(PayPalManager.getContext(), BillingService.class);
		intent.putExtra("successful", true);
		intent.putExtra("payKey", payKey);

		BillingService service = new BillingService();
		PurchaseRecord purchaseRecord = new PurchaseRecord();
		purchaseRecord.method = PaymentMethod.PAYPAL;
		purchaseRecord.state = PurchaseState.MONEY_CHARGED;
		intent.putExtra("info", purchaseRecord);
		service.setBaseContext(PayPalManager.getContext());

		service.startService(intent);
		final String msg = "successful payment, paykey: " + payKey;
	}
	
	@Override
	public final void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage) {
		final Intent intent = new Intent("com.belvaren.sdk.monetization.PAYPAL_EVENT_RECEIVED");
		intent.setClass(PayPalManager.getContext(), BillingService.class);
		intent.putExtra("successful", false);
		PurchaseRecord purchaseRecord = new PurchaseRecord();
		purchaseRecord.method = PaymentMethod.PAYPAL;
		purchaseRecord.state = PurchaseState.CANCELLED;
		intent.putExtra("info", purchaseRecord);
		BillingService service = new BillingService();
		service.setBaseContext(PayPalManager.getContext());
		service.startService(intent);
		final String msg = "failed, error=" + errorMessage + ", errorID=" + errorID;
		if ("ANDROID_580027".equals(errorMessage)) {
		}
	}
	
	@Override
	public final void onPaymentCanceled(String paymentStatus) {
		final Intent intent = new Intent("com.belvaren.sdk.monetization.PAYPAL_EVENT_RECEIVED");
		intent.setClass(PayPalManager.getContext(), BillingService.class);
		intent.putExtra("successful", false);
		final BillingService service = new BillingService();
		service.setBaseContext(PayPalManager.getContext());
		PurchaseRecord purchaseRecord = new PurchaseRecord();
		purchaseRecord.method = PaymentMethod.PAYPAL;
		purchaseRecord.state = PurchaseState.CANCELLED;
		intent.putExtra("info", purchaseRecord);
		service.startService(intent);
	}
}
