/*
 * Re-inserts the entertainment WebView at child index 1 of its container, so only the child at
 * index 0 draws beneath it.
 */
package com.belvaren.massistant.web;

final class BringToBackRunnable implements java.lang.Runnable {
	
	private WebInteraction interaction;
	
	BringToBackRunnable(WebInteraction interaction) {
		this.interaction = interaction;
	}
	
	@Override
	public final void run() {
		interaction.webAppContainer.removeView(interaction.entertainmentWebView);
		interaction.webAppContainer.addView(interaction.entertainmentWebView, 1);
	}
	
}
