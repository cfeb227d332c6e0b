/*
 * Starts VK authorization with the owner's API client on the UI thread, while login waits on the
 * owner's lock.
 */
package com.belvaren.massistant.service.social;

import android.app.Activity;

final class LoginRunnable implements Runnable {
	private VkontakteService owner;
	private Activity activity;
	private LoginCallback result;

	LoginRunnable(VkontakteService owner, Activity activity, LoginCallback result) {
		this.owner = owner;
		this.activity = activity;
		this.result = result;
	}

	@Override
	public final void run() {
		owner.api.authorize(activity, result);
	}
}
