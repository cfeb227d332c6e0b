package com.belvaren.sdk.monetization.paypal;

import com.paypal.android.MEP.PayPal;

final class PayPalInitThread extends Thread {
	private PayPalManager manager;
	
	PayPalInitThread(final PayPalManager inManager) {
		manager = inManager;
	}
	
	@Override
	public final void run() {
		synchronized (PayPalManager.lock) {
			if (PayPalManager.libraryInitialized == null) {
				PayPalManager.initializing = true;
				try {
					final PayPal paypal;
					if (PayPal.getInstance() == null) {
						int environment = manager.apiClient.isPaypalSandboxEnabled() ? 0 : 1;
						final String id = manager.apiClient.getPaypalLiveId();
						paypal = PayPal.initWithAppID(PayPalManager.context, id, environment);
						paypal.setLanguage("en_US");
						paypal.setFeesPayer(0);
						paypal.setShippingEnabled(false);
						paypal.setDynamicAmountCalculationEnabled(false);
					}
					
					final PayPal instance = PayPal.getInstance();
					PayPalManager.libraryInitialized = instance.isLibraryInitialized();
				} finally {
					PayPalManager.initializing = false;
				}
			}
		}
	}
}
