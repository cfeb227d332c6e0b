package com.belvaren.sdk.monetization.paypal;

import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PurchaseState;

import java.io.Serializable;

public final class PayPalEvent implements Serializable {
	public String eventId;
	public String invoiceId;
	public PurchaseState status;
	public PaymentMethod paymentMethod;
}
