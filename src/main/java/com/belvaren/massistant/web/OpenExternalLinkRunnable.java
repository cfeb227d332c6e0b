/*
 * Opens a URL supplied by the page in whatever activity handles ACTION_VIEW for it, on the UI
 * thread.
 */
package com.belvaren.massistant.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

final class OpenExternalLinkRunnable implements java.lang.Runnable {
	
	private WebInteraction interaction;
	private String url;
	
	OpenExternalLinkRunnable(WebInteraction interaction, String url) {
		this.interaction = interaction;
		this.url = url;
	}
	
	@Override
	public final void run() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// If no installed app can handle the URI, the exception is caught and the call simply does
		// nothing.
		try {
			interaction.main.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.getMessage();
		}
	}
	
}
