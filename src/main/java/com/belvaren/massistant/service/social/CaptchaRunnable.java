/*
 * Shows a CaptchaDialog when run. The dialog gets the owner's API client, the method and params of
 * the refused call, the captcha image URL and sid, and the listener that reports the outcome.
 * VkontakteService.checkApiError posts it to the UI thread and blocks until that listener
 * notifies.
 */
package com.belvaren.massistant.service.social;

import android.app.Activity;
import android.os.Bundle;

import com.belvaren.massistant.CaptchaDialog;

final class CaptchaRunnable implements Runnable {
	private VkontakteService owner;
	private Activity activity;
	private String apiMethod;
	private Bundle params;
	private String captchaImageUrl;
	private String captchaSid;
	private CaptchaResultListener listener;

	CaptchaRunnable(VkontakteService owner, Activity activity, String method, Bundle params, String imageUrl, String sid, CaptchaResultListener listener) {
		this.owner = owner;
		this.activity = activity;
		this.apiMethod = method;
		this.params = params;
		this.captchaImageUrl = imageUrl;
		this.captchaSid = sid;
		this.listener = listener;
	}

	@Override
	public final void run() {
		new CaptchaDialog(activity, owner.api, apiMethod, params, captchaImageUrl, captchaSid, listener).show();
	}
}
