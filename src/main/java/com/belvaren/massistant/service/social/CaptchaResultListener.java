/*
 * Receives the captcha dialog's outcome and wakes the thread waiting on the owner's lock: result
 * stays null until onCancel sets -1 or onSuccess sets 0.
 */
package com.belvaren.massistant.service.social;

import com.belvaren.massistant.CaptchaListener;

final class CaptchaResultListener implements CaptchaListener {
	private VkontakteService owner;
	Integer result;

	CaptchaResultListener(VkontakteService owner) {
		this.owner = owner;
		result = null;
	}

	@Override
	public final void onCancel() {
		result = -1;
		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}

	}

	@Override
	public final void onSuccess() {
		result = 0;
		synchronized (owner.lock) {
			owner.lock.notifyAll();
		}
	}
}
