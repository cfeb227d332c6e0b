package com.belvaren.massistant.service;

import com.belvaren.massistant.PageLoadCallback;

final class WebLoadCallback implements PageLoadCallback {
	
	private WebService service;
	
	WebLoadCallback(WebService module) {
		service = module;
	}

	@Override
	public final void onPageLoaded() {
		service.loaded = true;
		// The latch may be absent; each load or failure counts it down once.
		if (service.loadLatch != null) {
			service.loadLatch.countDown();
		}
	}

	@Override
	public final void onPageFailed() {
		service.loaded = false;
		if (service.loadLatch != null) {
			service.loadLatch.countDown();
		}
	}

}
